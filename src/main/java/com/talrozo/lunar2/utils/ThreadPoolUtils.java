/*
 * Runs long tasks on one shared cached thread pool reached through the eager singleton;
 * executeLongTask returns at once, and the pool starts or reuses threads as needed.
 */
package com.talrozo.lunar2.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtils {
    private static final ThreadPoolUtils INSTANCE = new ThreadPoolUtils();
    private final ExecutorService mLongTaskPool = Executors.newCachedThreadPool();

    public static ThreadPoolUtils getInstance() {
        return INSTANCE;
    }

    public void executeLongTask(Runnable task) {
        mLongTaskPool.execute(task);
    }
}
