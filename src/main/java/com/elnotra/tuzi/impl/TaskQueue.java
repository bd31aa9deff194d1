package com.elnotra.tuzi.impl;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs loader tasks in order of arrival on a small pool of worker threads. clear() drops the tasks
 * still waiting, so only the latest request runs.
 */
public class TaskQueue {

    private final ThreadPoolExecutor executor;

    /**
     * @param coreThreads threads kept while idle
     * @param maxThreads  upper bound of threads
     */
    public TaskQueue(int coreThreads, int maxThreads) {
        executor = new ThreadPoolExecutor(coreThreads, Math.max(1, maxThreads), 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void clear() {
        executor.getQueue().clear();
    }
}
