package com.melvabex.sandbox.p;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for the sandbox engine's file helpers: stream and file copies.
 */
public class FileUtils {

    /**
     * Writes the stream into the file and closes the stream.
     */
    public static void copyToFile(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * False when the copy failed.
     */
    public static boolean copyFile(File src, File dst) {
        try {
            dst.getParentFile().mkdirs();
            copyToFile(new FileInputStream(src), dst);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
