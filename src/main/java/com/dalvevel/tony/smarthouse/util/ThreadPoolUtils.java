/*
 * Holds one eagerly created cached thread pool shared app-wide; null tasks are ignored, and after
 * either shutdown call the pool rejects every later task from any caller.
 */
package com.dalvevel.tony.smarthouse.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtils {
    private static ThreadPoolUtils threadPoolUtils = new ThreadPoolUtils();
    ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    public static ThreadPoolUtils getInstance() {
        return threadPoolUtils;
    }

    public void addExecuteTask(Runnable task) {
        if (task != null) {
            cachedThreadPool.execute(task);
        }
    }

    public void shutdownThreadPool() {
        cachedThreadPool.shutdown();
    }

    public void shutdownNowThreadPool() {
        cachedThreadPool.shutdownNow();
    }
}
