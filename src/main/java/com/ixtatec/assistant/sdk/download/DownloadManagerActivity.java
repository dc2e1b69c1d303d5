/*
 * Lists the tasks DownloadManager holds when the screen opens, one row each with a name, a percent
 * bar and a DownloadButton. The activity observes every task in that list, and any change from any
 * task redraws the whole list on the UI thread. onDestroy removes the same observers, so a closed
 * screen gets no more updates.
 */
package com.ixtatec.assistant.sdk.download;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.download.DownloadManager;
import com.download.DownloadTask;
import com.download.task.DownloadInfo;
import com.download.view.DownloadButton;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The downloads with their progress; each row's button pauses, continues or installs.
 */
public class DownloadManagerActivity extends BaseActivity implements Observer {
    private List<DownloadTask> tasks;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_manager_activity);
        ListView list = (ListView) findViewById(R.id.download_list);
        list.setEmptyView(findViewById(R.id.download_empty));
        // Fetched once. The adapter and both observer loops use this same list, so onDestroy
        // removes exactly the observers added here.
        tasks = DownloadManager.getInstance().getTasks();
        for (DownloadTask task : tasks) {
            task.addObserver(this);
        }
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return tasks.size();
            }

            @Override
            public Object getItem(int position) {
                return tasks.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Rows are recycled, so every field below is set again on each bind.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.download_item, parent, false);
                }
                DownloadTask task = tasks.get(position);
                // The info is fetched again on each bind, so a redraw shows the task's current
                // state.
                DownloadInfo info = task.syncTaskInfo();
                ((TextView) view.findViewById(R.id.download_name)).setText(info.getName());
                ProgressBar progress = (ProgressBar) view.findViewById(R.id.download_progress);
                progress.setMax(100);
                // Percent done: 512 of 2048 bytes gives 25. A total of 0 or less shows 0 and
                // avoids dividing by zero.
                progress.setProgress(info.getTotalSize() > 0 ? (int) (info.getDownloadedSize() * 100 / info.getTotalSize()) : 0);
                ((DownloadButton) view.findViewById(R.id.download_action)).setDownloadInfo(info.getKey(), info.getName(),
                        info.getType(), info.getUrl(), info.getExtra(), null);
                return view;
            }
        };
        list.setAdapter(adapter);
    }

    @Override
    public void update(Observable task, Object status) {
        // Observers may be called off the UI thread, and adapter changes must happen on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (DownloadTask task : tasks) {
            task.deleteObserver(this);
        }
    }
}
