/*
 * Ties a TextView to the DownloadTask of one resource. setDownloadInfo stores what to fetch and
 * watches the task if one exists; performClick pauses a running task, or enqueues and then watches
 * the new one. The button observes its task only while attached to a window, and each notification
 * repaints through the main-thread handler, so the text is always set on the main thread.
 */
package com.download.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.download.DownloadManager;
import com.download.DownloadTask;
import com.ixtatec.assistant.sdk.R;

import java.util.Observable;
import java.util.Observer;

/**
 * A button that downloads one resource: a tap starts or continues it, a tap while it runs
 * pauses it. It shows the task's progress or state; without a task it keeps its own text.
 */
public class DownloadButton extends TextView implements Observer {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnDownloadListener {
        void onDownloadStart();
    }

    private String resourceId;
    private String name;
    private int type;
    private String url;
    private String extra;
    private OnDownloadListener listener;
    /**
     * The task being observed; null until the resource has one.
     */
    private DownloadTask task;

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDownloadInfo(String resourceId, String name, int type, String url, String extra, OnDownloadListener listener) {
        this.resourceId = resourceId;
        this.name = name;
        this.type = type;
        this.url = url;
        this.extra = extra;
        this.listener = listener;
        watch(DownloadManager.getInstance().getTask(resourceId));
    }

    /**
     * The download is started here, so a listener set with setOnClickListener runs beside it.
     */
    @Override
    public boolean performClick() {
        if (resourceId != null) {
            DownloadManager manager = DownloadManager.getInstance();
            DownloadTask current = manager.getTask(resourceId);
            // Statuses 1 to 3 (queued, started, reading) pause; paused, done or failed, or no task
            // at all, enqueues again.
            if (current != null && current.status < 4) {
                current.pause();
            } else if (manager.enqueueDownload(resourceId, type, name, url, extra) == 1) {
                // Fetched again because enqueueDownload may have just created the task.
                watch(manager.getTask(resourceId));
                if (listener != null) {
                    listener.onDownloadStart();
                }
            }
        }
        return super.performClick();
    }

    private void watch(DownloadTask next) {
        if (task != null) {
            // Unhooked first so the previous task stops repainting this button.
            task.deleteObserver(this);
        }
        task = next;
        if (task != null) {
            task.addObserver(this);
            show();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (task != null) {
            // Observable.addObserver skips an observer already registered, so attaching after
            // watch doesn't double the updates.
            task.addObserver(this);
            show();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (task != null) {
            task.deleteObserver(this);
        }
    }

    @Override
    public void update(Observable observable, Object status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Shows whatever task is watched when the post runs, which may be newer than the
                // one that notified.
                if (task != null) {
                    show();
                }
            }
        });
    }

    private void show() {
        switch (task.status) {
            case 4:
                setText(R.string.download_state_paused);
                break;
            case 5:
                setText(R.string.download_state_done);
                break;
            case 7:
                setText(R.string.download_state_failed);
                break;
            default:
                long total = task.getTotalSize();
                // Integer percent: 512 of 2048 bytes gives 51200 / 2048 = 25; a total of -1 or 0
                // shows 0.
                setText(getContext().getString(R.string.download_state_progress, total > 0 ? task.getDownloadedSize() * 100 / total : 0));
        }
    }
}
