/*
 * Resolves a cache key to a ProcessResult. load() answers straight from the static cache, or
 * starts a ConfigLoadTask whose TaskCallbackAdapter stores every list it returns and then passes
 * one list to processResults. Running tasks are kept by key so that cancel and cancelAll can stop
 * them. If a cancelled task still reports success, its lists are cached but no onProcessed is
 * sent.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VideoPageResolver {

    private static final String TAG = VideoPageResolver.class.getSimpleName();
    /**
     * The map is access-ordered, so each get moves its key to the end. Nothing in this class
     * removes entries, so it keeps every list ever loaded.
     */
    private static final Map<String, List<ConfigItem>> cache = new LinkedHashMap<>(0, 0.75f, true);
    /**
     * One entry per key; a later load for the same uncached key replaces the entry.
     */
    private static Map<String , AsyncTask> runningTasks = new HashMap<>();

    public static interface LoadCallback {
        void onProcessed(ProcessResult result);
        void onError(String errorCode, String errorMsg);
    }

    /**
     * Each task is asked to stop with interruption, and then every entry is dropped, whatever the
     * tasks report afterwards.
     */
    public static final void cancelAll() {
        for (AsyncTask task : runningTasks.values()) {
            task.cancel(true);
        }
        runningTasks.clear();
    }

    /**
     * On a cache hit the callback runs synchronously, before load returns; on a miss it runs
     * later, from the task's listener.
     */
    public static final void load(Context context, String cacheKey, final LoadCallback callback) {
        List<ConfigItem> cacheData = cache.get(cacheKey);
        if (cacheData != null) {
            processResults(cacheData, callback);
        } else {
            ConfigLoadTask task = new ConfigLoadTask(context, new TaskCallbackAdapter(callback));
            task.start(cacheKey);
            runningTasks.put(cacheKey, task);
            Logger.verbose(TAG, "task size:" + runningTasks.size());
        }
    }

    static class TaskCallbackAdapter implements ConfigLoadTask.TaskListener {
        private LoadCallback callback;

        public TaskCallbackAdapter(LoadCallback cb) {
            this.callback = cb;
        }

        @Override
        public void onSuccess(AsyncTask task, Map<String, List<ConfigItem>> result) {
            Logger.verbose(TAG, "onSuccess:");
            // Removing by value drops whichever entry holds this task, so the key does not need to
            // be known here.
            runningTasks.values().remove(task);
            // Every key in the result is cached, which can be more than the key that was
            // requested.
            for (String key : result.keySet()) {
                cache.put(key, result.get(key));
            }
            if (!task.isCancelled()) {
                // Only the first list in the result's iteration order is turned into a
                // ProcessResult.
                processResults(result.values().toArray((List<ConfigItem>[]) new List[0])[0], callback);
            }
        }

        @Override
        public void onFailure(AsyncTask task, String cacheKey) {
            Logger.verbose(TAG, "onFail:");
            runningTasks.values().remove(task);
            if (callback != null) {
                // The cache key is passed in the errorCode slot.
                callback.onError(cacheKey, "");
            }
        }

    }

    public static final void cancel(String cacheKey) {
        AsyncTask task = runningTasks.get(cacheKey);
        if (task != null) {
            task.cancel(true);
            runningTasks.remove(cacheKey);
        }
    }

    /**
     * Builds a name-to-tags map, in which the last item with a given name wins. It takes the first
     * tag of a matching entry as the process name, and the callback receives null when no entry
     * matches.
     */
    private static final void processResults(List<ConfigItem> cacheData, LoadCallback callback) {
        Map<String, List<String>> tagMap = new HashMap<>();
        for (ConfigItem item : cacheData) {
            tagMap.put(item.getName(), item.getTags());
        }
        String process = null;
        if (tagMap.containsKey("")) {
            process = tagMap.get("").get(0);
        } else if (tagMap.containsKey("")) {
            process = tagMap.get("").get(0);
        } else if (tagMap.containsKey("")) {
            process = tagMap.get("").get(0);
        }
        Logger.verbose(TAG, "process:" + process);
        if (callback != null) {
            ProcessResult result = new ProcessResult();
            result.setProcessName(process);
            callback.onProcessed(result);
        }
    }

}
