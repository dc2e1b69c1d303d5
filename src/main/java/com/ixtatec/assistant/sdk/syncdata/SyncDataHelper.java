package com.ixtatec.assistant.sdk.syncdata;

import android.app.Activity;
import android.os.Environment;

import com.ixtatec.assistant.AppPrefs;
import com.ixtatec.assistant.JsonParser;
import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.PluginContext;
import com.ixtatec.assistant.sdk.bean.ConfigBean;
import com.melvabex.sandbox.p.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves the game's save data from the copy installed on the device into the sandbox copy: the
 * folders the backup rule names in the game's shared-storage folder (Android/data/<package>)
 * go to the same names in the sandbox copy's data folder, each file when it changed since it
 * was last moved.
 */
public class SyncDataHelper {
    private static final List<SyncItem> pending = new ArrayList<>();

    public static class SyncItem {
        public final String packageName;
        public final File source;
        public final File target;

        SyncItem(String packageName, File source, File target) {
            this.packageName = packageName;
            this.source = source;
            this.target = target;
        }
    }

    /**
     * Empty when the device has no copy of the same version as the sandbox copy.
     */
    public static List<SyncItem> querySyncData(Activity activity, String pkg, int versionCode) {
        List<SyncItem> items = new ArrayList<>();
        try {
            if (activity.getPackageManager().getPackageInfo(pkg, 0).versionCode == versionCode) {
                File dataDir = new File(new PluginContext(activity).getPackageInfo(pkg, 0).applicationInfo.dataDir);
                File sdcardData = new File(Environment.getExternalStorageDirectory(), "Android/data/" + pkg);
                ConfigBean.BackupRule rule = JsonParser.fromJson(AppPrefs.getBackupRule(), ConfigBean.BackupRule.class);
                for (String include : rule.getFiles().getSdcardData().getInclude()) {
                    collect(pkg, new File(sdcardData, include), new File(dataDir, include), items);
                }
            }
        } catch (Exception e) {
            Logger.warn("SyncDataHelper", "nothing to move for " + pkg + ": " + e);
        }
        synchronized (pending) {
            pending.clear();
            pending.addAll(items);
        }
        return items;
    }

    private static void collect(String pkg, File source, File target, List<SyncItem> items) {
        File[] children = source.listFiles();
        if (children != null) {
            for (File child : children) {
                collect(pkg, child, new File(target, child.getName()), items);
            }
        } else if (source.isFile() && source.lastModified() > AppPrefs.getDataTransferTime(source.getAbsolutePath())) {
            items.add(new SyncItem(pkg, source, target));
        }
    }

    /**
     * Copies the files of the last query that belong to the package the user agreed to.
     */
    public static void syncData(Activity activity, String auth) {
        synchronized (pending) {
            for (SyncItem item : pending) {
                if (item.packageName.equals(auth) && FileUtils.copyFile(item.source, item.target)) {
                    AppPrefs.recordDataTransferTime(item.source.getAbsolutePath());
                }
            }
            pending.clear();
        }
    }
}
