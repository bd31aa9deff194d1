package com.elnotra.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One pool of background threads for work that must stay off the main thread (database, files,
 * network). Results go back to the UI through the callers' own Handlers.
 */
public class AppExecutors {

    private static final int THREAD_COUNT = 3;

    private static AppExecutors instance;

    private final ExecutorService workExecutor;

    private AppExecutors() {
        workExecutor = Executors.newFixedThreadPool(THREAD_COUNT);
    }

    /**
     * Synchronized so that concurrent first calls create only one pool.
     */
    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public Executor getExecutor() {
        return workExecutor;
    }

    public Executor executor() {
        return workExecutor;
    }

    public Executor getWorkExecutor() {
        return workExecutor;
    }
}
