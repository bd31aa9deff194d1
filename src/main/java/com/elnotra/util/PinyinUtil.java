package com.elnotra.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads for the plug connections and the device checks that must not wait for each
 * other (each plug's connect thread runs at once).
 */
public class PinyinUtil {

    private static PinyinUtil instance;

    private final ExecutorService executor;

    private PinyinUtil() {
        executor = Executors.newCachedThreadPool();
    }

    public static synchronized PinyinUtil getInstance() {
        if (instance == null) {
            instance = new PinyinUtil();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
