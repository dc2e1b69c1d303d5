/*
 * Holds a shared general-purpose executor, handed out through getThreadPool.
 */
package com.ixtatec.assistant;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    private static final ExecutorService threadPool = new ThreadPoolExecutor(5, 10, 30L
            , TimeUnit.SECONDS, new LinkedBlockingQueue(), new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
        }
    });

    private static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    public static ExecutorService getThreadPool() {
        return threadPool;
    }

}
