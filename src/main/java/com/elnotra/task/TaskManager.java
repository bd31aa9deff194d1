package com.elnotra.task;

import com.elnotra.util.SharedPrefsHelper;

/**
 * Whether the shop has gold tasks for this user (the server says so in the task state); the shop
 * pages show their task entries only then.
 */
public class TaskManager {

    private static final String KEY_HAS_TASK = "task_has_task";

    private static TaskManager instance;

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public boolean isTaskEnabled() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(KEY_HAS_TASK, false);
    }

    public void setHasTask(boolean hasTask) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(KEY_HAS_TASK, hasTask).apply();
    }
}
