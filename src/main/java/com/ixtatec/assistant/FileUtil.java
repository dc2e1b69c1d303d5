/*
 * File helpers: copying a stream into the app's cache directory, deleting a file tree, and setting
 * a file's mode through the chmod command.
 */
package com.ixtatec.assistant;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    public static String saveToCache(Context context, String fileName, InputStream inputStream) {
        FileOutputStream fileOutputStream;
        File file;
        try {
            // fileName is resolved inside the cache directory, and an existing file of that name
            // is overwritten.
            file = new File(context.getCacheDir(), fileName);


            //create output stream
            fileOutputStream = new FileOutputStream(file);

            try {
                //create a buffer...
                byte[] buffer = new byte[1024];
                int bufferLength;

                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bufferLength);
                }
            } finally {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The input stream is always closed here, so the caller's stream is used up after this
            // call. Because this block returns null when close fails, that null replaces a path
            // that was written successfully.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return file.getAbsolutePath();
    }


    public static void deleteRecursively(File file) {
        if (file != null) {
            // A non-empty directory refuses this first delete, so its children are removed one by
            // one and the delete is tried again.
            file.delete();
            if (file.exists()) {
                if (file.isDirectory()) {
                    for (File child : file.listFiles()) {
                        deleteRecursively(child);
                    }
                }
                file.delete();
            }
        }
    }

    /**
     * 赋予文件 700 权限
     */
    public static void grantFullPermission(String filePath) {
        Runtime runtime = Runtime.getRuntime();
        try {
            // exec starts chmod without waiting for it. The mode may therefore not be set yet when
            // this returns, and chmod's exit status is never checked.
            runtime.exec(new String[]{"chmod", "700", filePath});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
