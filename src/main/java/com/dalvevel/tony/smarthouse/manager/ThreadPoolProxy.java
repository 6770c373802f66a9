/*
 * Gives the inherited pool manager a public constructor that takes core and maximum pool sizes.
 */
package com.dalvevel.tony.smarthouse.manager;

public class ThreadPoolProxy extends ThreadPoolManager {

    public ThreadPoolProxy(int corePoolSize, int maximumPoolSize) {
        super(corePoolSize, maximumPoolSize);
    }
}
