/*
 * Lists, creates and deletes zip backups kept under the app's files dir at backup/<package>. show
 * builds a RecyclerView whose adapter fills the shared backups list from that folder when it is
 * constructed, and again after every add or delete. Its extra last position is the add row, which
 * calls backup and toasts the result. backup reads the rule from AppPrefs, finds the game's
 * sandbox data dir through PluginContext, and walks each rule group into one ZipOutputStream
 * through the two add overloads.
 */
package com.ixtatec.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.bean.ConfigBean;
import com.ixtatec.assistant.widgets.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The game's save backups: zips of the files the stored backup rule names in the sandbox copy's
 * data folder and in the game's folders on shared storage. The dialog lists them newest first,
 * with a row that adds one and a delete icon on each.
 */
public class BackupDialogs {

    public static void show(final Activity activity, final String packageName) {
        // Each package has its own folder, so games' backups are listed apart; the folder is
        // created only when a backup is written.
        final File folder = new File(activity.getFilesDir(), "backup/" + packageName);
        // Shared by reload and onBindViewHolder: positions 0 to size-1 are files, and position
        // size is the add row.
        final List<File> backups = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<BackupViewHolder>() {
            {
                // The instance initializer runs while the adapter is constructed, before
                // setAdapter, so the first layout already sees the files.
                reload();
            }

            void reload() {
                // listFiles returns null when the folder does not exist yet, as before the first
                // backup; that case becomes an empty list.
                File[] files = folder.listFiles();
                backups.clear();
                backups.addAll(Arrays.asList(files == null ? new File[0] : files));
                // File compares by path, and the names are yyyyMMdd_HHmmss stamps, so reverse
                // order puts the newest zip first.
                Collections.sort(backups, Collections.reverseOrder());
                notifyDataSetChanged();
            }

            @Override
            public BackupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new BackupViewHolder(LayoutInflater.from(activity).inflate(R.layout.backup_item, parent, false));
            }

            @Override
            public void onBindViewHolder(BackupViewHolder holder, int position) {
                // The one position past the last file is the extra row that getItemCount adds.
                boolean addRow = position == backups.size();
                holder.addFileLayout.setVisibility(addRow ? View.VISIBLE : View.GONE);
                holder.fileInfoLayout.setVisibility(addRow ? View.GONE : View.VISIBLE);
                if (addRow) {
                    holder.addFileLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // backup runs synchronously inside the click. reload then picks up the
                            // new zip, or shows nothing new when a failed zip was deleted.
                            ToastUtil.show(backup(activity, packageName, folder) ? R.string.backup_done : R.string.backup_fail);
                            reload();
                        }
                    });
                    return;
                }
                final File backup = backups.get(position);
                holder.nameView.setText(backup.getName());
                holder.timeView.setText(DateFormat.format("yyyy-MM-dd HH:mm", backup.lastModified()));
                holder.sizeView.setText(Formatter.formatFileSize(activity, backup.length()));
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete result is ignored; reload lists the folder again, so a file
                        // that could not be removed stays in the list.
                        backup.delete();
                        reload();
                    }
                });
            }

            @Override
            public int getItemCount() {
                // The +1 is the add row, so an empty or missing folder still shows one row.
                return backups.size() + 1;
            }
        });
        new AlertDialog.Builder(activity).setTitle(R.string.backup_title).setView(list).show();
    }

    /**
     * Writes a new zip; false when the game is not in the sandbox or the zip fails.
     */
    static boolean backup(Activity activity, String packageName, File folder) {
        // A missing or unparsable rule gives null. The try still writes a zip with no entries and
        // returns true.
        ConfigBean.BackupRule rule = JsonParser.fromJson(AppPrefs.getBackupRule(), ConfigBean.BackupRule.class);
        // Names are precise only to the second, so a second backup within the same second opens
        // the same file name and replaces it.
        File zip = new File(folder, DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis()) + ".zip");
        try {
            // getPackageInfo throws when the package is not in the sandbox. The catch then logs,
            // removes the zip name and returns false.
            File dataDir = new File(new PluginContext(activity).getPackageInfo(packageName, 0).applicationInfo.dataDir);
            File sdcard = Environment.getExternalStorageDirectory();
            // The folder must exist before FileOutputStream opens the zip, or the open fails.
            folder.mkdirs();
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
            try {
                if (rule != null && rule.getFiles() != null) {
                    ConfigBean.BackupRule.BackupFiles files = rule.getFiles();
                    if (files.getData() != null) {
                        // Entry names start with data/, sdcardData/ or sdcardRoot/, so files from
                        // the three bases stay apart in one zip.
                        add(out, "data/", dataDir, files.getData().getInclude(), files.getData().getExclude());
                    }
                    if (files.getSdcardData() != null) {
                        add(out, "sdcardData/", new File(sdcard, "Android/data/" + packageName),
                                files.getSdcardData().getInclude(), files.getSdcardData().getExclude());
                    }
                    if (files.getSdcardRoot() != null) {
                        add(out, "sdcardRoot/", sdcard, files.getSdcardRoot().getInclude(), files.getSdcardRoot().getExclude());
                    }
                }
            } finally {
                // Closing in finally finishes the zip even when an add throws; that exception
                // still reaches the catch, which deletes the partial file.
                out.close();
            }
            return true;
        } catch (Exception e) {
            Logger.warn("BackupDialogs", "no backup of " + packageName + ": " + e);
            zip.delete();
            return false;
        }
    }

    /**
     * Adds each included path below base, leaving out the excluded ones.
     */
    private static void add(ZipOutputStream out, String group, File base, List<String> include, List<String> exclude) throws IOException {
        // A null include list adds nothing. Top-level paths are matched against exclude exactly as
        // written.
        for (String path : include == null ? Collections.<String>emptyList() : include) {
            if (exclude == null || !exclude.contains(path)) {
                add(out, group, path, new File(base, path), exclude);
            }
        }
    }

    /**
     * Recursive walk: each child's path is path + "/" + child, and exclude must match that whole
     * relative path. For example, include "files" with exclude "files/cache" skips that subtree.
     * An empty directory adds no entry, and a path that is neither listable nor a file, such as a
     * missing one, is skipped silently.
     */
    private static void add(ZipOutputStream out, String group, String path, File file, List<String> exclude) throws IOException {
        String[] children = file.list();
        if (children != null) {
            for (String child : children) {
                if (exclude == null || !exclude.contains(path + "/" + child)) {
                    add(out, group, path + "/" + child, new File(file, child), exclude);
                }
            }
        } else if (file.isFile()) {
            out.putNextEntry(new ZipEntry(group + path));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1; the loop also stops on any other
                // non-positive count.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }
}
