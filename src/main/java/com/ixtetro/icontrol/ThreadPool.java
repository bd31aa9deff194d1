package com.ixtetro.icontrol;

import com.elnotra.util.AppExecutors;

/**
 * Runs work off the main thread on the app's shared pool.
 */
class ThreadPool {

    static void execute(Runnable runnable) {
        AppExecutors.getInstance().getExecutor().execute(runnable);
    }
}
