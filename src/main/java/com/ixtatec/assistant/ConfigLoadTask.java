/*
 * Loads config item lists on an AsyncTask and reports them to a TaskListener. start runs the task
 * on the shared AsyncTask pool. doInBackground hands the fetch to this class's own static executor
 * and waits up to ten seconds on a ConditionVariable for it to finish. onPostExecute then reports
 * failure for a null or empty map and success otherwise, tagging failures with the first requested
 * name.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.AsyncTask;
import android.os.ConditionVariable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ConfigLoadTask extends AsyncTask<String, Map<String, List<ConfigItem>>, Map<String, List<ConfigItem>>> {

    public static final Executor taskExecutor;
    private static final int cpuCount;
    private static final int corePoolSize;
    private static final int maxPoolSize;
    private static final BlockingQueue<Runnable> workQueue;

    static {
        cpuCount = Runtime.getRuntime().availableProcessors();
        // Core size is the CPU count minus one, clamped to 2..4, and the maximum is twice the CPU
        // count plus one; with 8 CPUs that gives 4 core and 17 maximum threads. Threads beyond the
        // core start only once the 128-slot queue is full.
        corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
        maxPoolSize = cpuCount * 2 + 1;

        workQueue = new LinkedBlockingQueue<>(128);

        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize,
                maxPoolSize, 30, TimeUnit.SECONDS, workQueue);
        // Lets even core threads exit after 30 idle seconds, so an unused pool holds no threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);

        taskExecutor = threadPoolExecutor;
    }

    private String cacheKey;
    private Context context;
    private TaskListener listener;
    /**
     * Written by the fetch thread and read by the waiting thread, hence volatile.
     */
    private volatile Map<String, List<ConfigItem>> loadedResult;
    private ConditionVariable loadedSignal = new ConditionVariable(false);
    private final long timeoutMs = 10000L;

    public ConfigLoadTask(Context context, TaskListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * names must hold at least one element, and its first entry becomes the cache key reported on
     * failure. If the fetch takes longer than timeoutMs, block returns anyway and whatever
     * loadedResult holds at that moment is returned (null if nothing has been fetched yet). A
     * fetch that finishes later only updates the field.
     */
    protected Map<String, List<ConfigItem>> loadConfigs(String... names) {
        cacheKey = names[0];
        // Closed before submitting, so block waits for this fetch's open and not an earlier one.
        loadedSignal.close();
        Runnable runnable = new Runnable() {
            public void run() {
                loadedResult = ConfigFetcher.fetch(names);
                loadedSignal.open();
            }
        };
        taskExecutor.execute(runnable);
        loadedSignal.block(timeoutMs);
        return loadedResult;
    }

    protected void deliverResult(Map<String, List<ConfigItem>> result) {
        super.onPostExecute(result);
        if (listener != null) {
            // An empty map counts as failure just like null, so a load that timed out with nothing
            // fetched reports onFailure.
            if (result == null || result.size() == 0) {
                listener.onFailure(this, cacheKey);
            } else {
                listener.onSuccess(this, result);
            }
        }
    }

    public final AsyncTask<String, Map<String, List<ConfigItem>>, Map<String, List<ConfigItem>>> start(String... names) {
        // The fetch runs on taskExecutor while this task waits for it, so the task runs elsewhere.
        return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, names);
    }

    @Override
    protected Map<String, List<ConfigItem>> doInBackground(String... params) {
        return loadConfigs(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        listener.onFailure(this, cacheKey);
    }

    @Override
    protected void onPostExecute(Map<String, List<ConfigItem>> result) {
        deliverResult(result);
    }

    public interface TaskListener {
        void onSuccess(AsyncTask task, Map<String, List<ConfigItem>> result);
        void onFailure(AsyncTask task, String cacheKey);
    }

}
