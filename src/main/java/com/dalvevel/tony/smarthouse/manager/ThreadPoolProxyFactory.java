/*
 * Hands out two lazily created, shared ThreadPoolProxy instances: one built with the arguments 1
 * and 1, the other with CORE_POOL_SIZE and 40. Each getter creates its proxy on first use and
 * returns the same object afterwards.
 */
package com.dalvevel.tony.smarthouse.manager;

/**
 *          描述 线程池的工厂。管理 线程池代理类--线程池代理类里面使用了真正的线程池
 */
public class ThreadPoolProxyFactory {

    static ThreadPoolProxy mNormalThreadPoolProxy;  // 普通线程池

    static ThreadPoolProxy mSingleThreadPoolProxy;  // 单例线程池

    /**
     * 核心线程数--cpu的个数*2+1
     */
    private static final int CORE_POOL_SIZE = Runtime.getRuntime()
            .availableProcessors() * 2 + 1;

    /**
     * 获取 单个 线程池对象。 单例线程池
     *
     * @return ThreadPoolProxy
     */
    public static ThreadPoolProxy getSingleThreadPoolProxy() {
        // The first check skips the lock once the proxy exists. The second check, under the class
        // lock, stops two racing threads from each building one; getNormalThreadPoolProxy does the
        // same.
        if (mSingleThreadPoolProxy == null) {
            synchronized (ThreadPoolProxyFactory.class) {
                if (mSingleThreadPoolProxy == null) {
                    mSingleThreadPoolProxy = new ThreadPoolProxy(1, 1);
                }
            }
        }
        return mSingleThreadPoolProxy;
    }

    /**
     * 获取 普通 线程池对象 相当于线程池隔离的功能，同时执行普通的任务
     *
     * @return ThreadPoolProxy
     */
    public static ThreadPoolProxy getNormalThreadPoolProxy() {
        if (mNormalThreadPoolProxy == null) {
            synchronized (ThreadPoolProxyFactory.class) {
                if (mNormalThreadPoolProxy == null) {
                    // CORE_POOL_SIZE is read once at class load as twice the processor count plus
                    // one: 8 processors give 17.
                    mNormalThreadPoolProxy = new ThreadPoolProxy(CORE_POOL_SIZE, 40);
                }
            }
        }
        return mNormalThreadPoolProxy;
    }

}
