/*
 * Dispatches a finished download by its type code. Type 1 sends a local broadcast with the
 * resource id, type 2 shows a toast, logs and installs the file, and type 3 only shows a toast.
 * Type 4 copies the file into a folder named in the download's JSON extra. Any other type is
 * ignored.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.download.task.DownloadInfo;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.install.ApkInstaller;
import com.ixtatec.assistant.widgets.ToastUtil;
import com.melvabex.sandbox.p.FileUtils;
import com.melvabex.sdk.business.downloader.domestic.ResourceDownloadBroadcast;
import com.melvabex.sdk.business.downloader.domestic.ResourceDownloadInfo;

import java.io.File;
import java.io.IOException;

public class DownloadTaskHandler {
    public static void handleDownloadTask(Context context, DownloadInfo downloadInfo) {
        switch (downloadInfo.getType()) {
            case 1:
                Intent intent = new Intent(ResourceDownloadBroadcast.ACTION);
                intent.putExtra("resourceId", downloadInfo.getResourceId());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                return;
            case 2:
                ToastUtil.show(R.string.MainStartFragment_str_installing);
                ActionLogger.logGameDownload("install_start", downloadInfo.getResourceId());
                ApkInstaller.install(context, downloadInfo.getFilePath(), downloadInfo.getResourceId());
                return;
            case 3:
                ToastUtil.show(R.string.downloadManagerActivity_apply_success);
                return;
            case 4:
                ResourceDownloadInfo info = JsonParser.fromJson(downloadInfo.getExtra(), ResourceDownloadInfo.class);
                // When parsing yields null, the method returns without copying or showing a toast.
                if (info != null) {
                    if (!TextUtils.isEmpty(info.getResourceDestFolder())) {
                        File destFolder = new File(info.getResourceDestFolder());
                        // With no file name in the extra, the resource id is joined directly to
                        // the downloaded file's name, so id 42 and path /d/x.zip give 42x.zip.
                        File targetFile = new File(destFolder,
                                TextUtils.isEmpty(info.getFileName()) ? downloadInfo.getResourceId() + new File(downloadInfo.getFilePath()).getName() : info.getFileName());
                        // A name containing .. that escapes destFolder fails this check, and then
                        // the file is not copied.
                        if (isInsideFolder(destFolder, targetFile)) {
                            FileUtils.copyFile(new File(downloadInfo.getFilePath()), targetFile);
                        }
                    }
                    // The toast is shown even when no folder is set or the copy was skipped.
                    ToastUtil.show(R.string.downloadManagerActivity_archive_copy);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath();
            // Canonical paths resolve .. and symbolic links, and the trailing separator stops a
            // sibling folder with a shared prefix from matching: folder /a/b must not accept
            // /a/bc/f. An IOException counts as outside.
            if (!folderPath.endsWith(File.separator)) {
                folderPath = folderPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    public static ResourceDownloadInfo createDownloadInfo(String resourceId, int type, String resourceName, String fileName, String originDir, String url) {
        // The arguments are reordered for the constructor: url goes ahead of fileName and
        // originDir, and 0 fills the last slot.
        return new ResourceDownloadInfo(resourceId, type, resourceName, url, fileName, originDir, 0);
    }
}
