package com.elnotra.task;

import android.os.Handler;
import android.os.Looper;

/**
 * The timed work of the remote tab (repeats and delayed refreshes posted while a remote is
 * shown). The main screen stops it when the tab is left, pauses it while in the background and
 * marks it finished when it is destroyed; nothing is posted once finished or paused.
 */
public class RemoteTaskManager {

    private static RemoteTaskManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean finished;

    private boolean paused;

    public static synchronized RemoteTaskManager getInstance() {
        if (instance == null) {
            instance = new RemoteTaskManager();
        }
        return instance;
    }

    /**
     * Drops every task still waiting.
     */
    public void stopAll() {
        handler.removeCallbacksAndMessages(null);
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
        if (finished) {
            stopAll();
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    boolean isRunning() {
        return !finished && !paused;
    }
}
