/*
 * Lazily created singleton holding three executors of daemon threads at minimum, normal and
 * maximum Java priority. The low pool runs tasks one at a time in submission order. The middle and
 * high pools start a thread when no idle one is free and reuse idle ones. getDefault returns the
 * middle pool. Nothing here shuts a pool down.
 */
package com.dubmic.basic.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Worker thread pools by priority: low (one background thread), middle (the default) and high. */
public class ThreadOffice {
    private static ThreadOffice instance;

    private final ExecutorService low = Executors.newSingleThreadExecutor(factory("low", Thread.MIN_PRIORITY));
    private final ExecutorService middle = Executors.newCachedThreadPool(factory("middle", Thread.NORM_PRIORITY));
    private final ExecutorService high = Executors.newCachedThreadPool(factory("high", Thread.MAX_PRIORITY));

    /**
     * Synchronized, so threads racing on first use share one instance and one set of pools.
     */
    public static synchronized ThreadOffice getInstance() {
        if (instance == null) instance = new ThreadOffice();
        return instance;
    }

    public static ExecutorService getDefault() {
        return getInstance().middle;
    }

    public ExecutorService lowLevel() { return low; }
    public ExecutorService middleLevel() { return middle; }
    public ExecutorService highLevel() { return high; }

    private static java.util.concurrent.ThreadFactory factory(String name, int priority) {
        // Each pool has its own counter, so threads are named office-low-1, office-middle-1,
        // office-middle-2 and so on.
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, "office-" + name + "-" + count.incrementAndGet());
            thread.setPriority(priority);
            // Daemon threads do not keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        };
    }
}
