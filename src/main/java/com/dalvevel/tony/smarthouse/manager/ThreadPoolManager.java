/*
 * Wraps one fixed-size ThreadPoolExecutor in an eagerly created singleton and forwards execute,
 * remove and shutdown calls to it, ignoring null tasks.
 */
package com.dalvevel.tony.smarthouse.manager;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *          @Describe 线程池管理类
 */
public class ThreadPoolManager {

    private static ThreadPoolManager mInstance = new ThreadPoolManager();

    private ThreadPoolExecutor executor;

    private ThreadPoolManager(){
        // Core and maximum sizes are both twice the processor count plus one, so 4 processors give
        // 9 threads. Because the queue is unbounded, further tasks wait in it instead of adding
        // threads.
        this(Runtime.getRuntime().availableProcessors() * 2 + 1, Runtime.getRuntime().availableProcessors() * 2 + 1);
    }

    ThreadPoolManager(int corePoolSize, int maxPoolSize){
        long keeyAliveTime = 1;//非核心线程最大闲置时间
        TimeUnit timeUnit = TimeUnit.HOURS;//最大闲置时间的单位
        // The one-hour keep-alive only affects threads above core size, and there are none while
        // core equals max. With an unbounded queue, AbortPolicy rejects tasks only after shutdown.
        executor = new ThreadPoolExecutor(corePoolSize,maxPoolSize,keeyAliveTime,timeUnit,new LinkedBlockingQueue(),
                Executors.defaultThreadFactory(),new ThreadPoolExecutor.AbortPolicy());
    }

    public static ThreadPoolManager getInstance(){
        return mInstance;
    }

    public void execute(Runnable runnable){
        if(runnable != null){
            executor.execute(runnable);
        }
    }

    public void remove(Runnable runnable){
        if(runnable != null){
            executor.remove(runnable);
        }
    }

    public void shutDown(){
        // shutdownNow interrupts running tasks and drops queued ones. The singleton keeps this
        // executor, so any later execute call throws RejectedExecutionException.
        executor.shutdownNow();
    }

}
