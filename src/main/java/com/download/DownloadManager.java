/*
 * Keeps one DownloadTask per resource id in memory, made on demand from the task's
 * DownloadDatabase row or, in enqueueDownload, from a fresh DownloadInfo whose file sits under the
 * app's files/download directory. Each task is built with this manager passed in. update acts only
 * on status 5, posting the task's synced info to DownloadTaskHandler on the main looper.
 * getInstance makes a new manager with an empty map whenever the app context differs from the one
 * held, so tasks are then read back from the database.
 */
package com.download;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.download.task.DownloadInfo;
import com.ixtatec.assistant.DownloadDatabase;
import com.ixtatec.assistant.DownloadTaskHandler;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.widgets.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The queue of download tasks, one per resource id, kept in DownloadDatabase. A finished task
 * goes to DownloadTaskHandler on the main thread.
 */
public class DownloadManager implements Observer {
    private static DownloadManager instance;
    private final Context context;
    /**
     * Guarded by the synchronized getTask and add; a task put here is reused for every later
     * lookup of its id.
     */
    private final Map<String, DownloadTask> tasks = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private DownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized DownloadManager getInstance() {
        // Compared by reference: a different app context object replaces the manager, and the old
        // manager's in-memory tasks are not carried over.
        if (instance == null || instance.context != BoxApplication.getAppContext()) {
            instance = new DownloadManager(BoxApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Starts or resumes the resource's download (a finished one is handed on again). Returns 1
     * when it goes ahead, 0 without a URL or when the Wi-Fi-only setting holds it back.
     */
    public int enqueueDownload(String resourceId, int type, String name, String url, String extra) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        if (!DownloadController.getInstance().canDownload(context)) {
            ToastUtil.show(R.string.download_only_wifi_tips);
            return 0;
        }
        DownloadTask task = getTask(resourceId);
        if (task == null) {
            File dir = new File(context.getFilesDir(), "download");
            dir.mkdirs();
            // Priority 0; the resource id is used as the file name inside the download directory.
            task = add(new DownloadInfo(resourceId, type, 0, name, url, new File(dir, resourceId).getPath(), extra));
            ContentValues values = new ContentValues();
            values.put("type", type);
            DownloadDatabase.update(context, resourceId, values);
        }
        task.resume();
        return 1;
    }

    /**
     * The resource's task, from memory or from its stored row; null when it has none.
     */
    public synchronized DownloadTask getTask(String resourceId) {
        DownloadTask task = tasks.get(resourceId);
        if (task == null) {
            DownloadInfo stored = DownloadDatabase.findTask(context, resourceId);
            if (stored != null) {
                task = add(stored);
            }
        }
        return task;
    }

    public List<DownloadTask> getTasks() {
        List<DownloadTask> all = new ArrayList<>();
        // Walks the stored rows, not the map, so a task kept only in memory is left out; each
        // row's task is cached through getTask.
        for (DownloadInfo info : DownloadDatabase.findAll(context)) {
            all.add(getTask(info.getKey()));
        }
        return all;
    }

    private synchronized DownloadTask add(DownloadInfo info) {
        DownloadTask task = new DownloadTask(context, info, this);
        tasks.put(info.getKey(), task);
        return task;
    }

    @Override
    public void update(final Observable task, Object status) {
        // Any other status, a null, or a non-Integer value is ignored.
        if (Integer.valueOf(5).equals(status)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DownloadTaskHandler.handleDownloadTask(context, ((DownloadTask) task).syncTaskInfo());
                }
            });
        }
    }
}
