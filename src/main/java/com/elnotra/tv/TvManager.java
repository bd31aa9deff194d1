package com.elnotra.tv;

import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.util.RemoteManager;

import java.util.Date;

/**
 * Loads what the remote and TV guide pages show first, off the main thread: the scenes and remotes
 * (when not loaded yet), then today's programmes of the configured channels. stop() ends a load
 * that is still running before its next step.
 */
public class TvManager {

    private static TvManager instance;

    private volatile boolean stopped = false;

    private TvManager() {
    }

    public synchronized static TvManager getInstance() {
        if (instance == null) {
            instance = new TvManager();
        }
        return instance;
    }

    /**
     * Runs on the caller's thread; callers start it on a background thread.
     */
    public void load() {
        stopped = false;
        if (!RemoteManager.getInstance().isLoaded()) {
            RemoteManager.getInstance().reload();
        }
        if (stopped) {
            return;
        }
        if (!DbManager.getInstance().getChannelConfigs().isEmpty()) {
            TvRemoteManager.getInstance(IControlApplication.getAppContext()).preloadForenotices(new Date());
        }
    }

    public void stop() {
        stopped = true;
    }
}
