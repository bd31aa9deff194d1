package com.ixtetro.remote.data;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.util.SharedPrefsHelper;
import com.elnotra.util.VariableManager;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.bean.SyncConfig;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.remote.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import app.callback.RemoteCallback;

/**
 * Whether the rooms and remotes on the phone differ from the user's cloud copy, and the sync of
 * the two. The screens that add or change remotes report it here (each with its own setter, 1 a
 * change, 2 an addition); the remote pages show the sync prompt from getSyncConfig and start an
 * upload or a sync. Every change of state is kept in the preferences and posted as event 32225.
 */
public enum RemoteDataManager {
    INSTANCE;

    private static final String TAG = "RemoteDataManager";

    /** Posted whenever the sync state changes; the remote pages refresh their sync prompt. */
    public static final int EVENT_SYNC_STATE_CHANGED = 32225;

    private static final String KEY_SYNC_CONFIG = "remote_data_sync_config";
    private static final String KEY_PROMPT_STATE = "remote_data_prompt_state";
    private static final String KEY_SYNC_AFTER_LOGIN = "remote_data_sync_after_login";

    private SyncConfig syncConfig = newConfig();

    private int promptState;

    private boolean syncAfterLogin;

    private static SyncConfig newConfig() {
        SyncConfig config = new SyncConfig();
        config.setSyncConfigState(1);
        return config;
    }

    /**
     * Loads the stored state; called once at start.
     */
    public synchronized void init() {
        String json = SharedPrefsHelper.getInstance().getPrefs().getString(KEY_SYNC_CONFIG, null);
        SyncConfig stored = null;
        try {
            stored = json == null ? null : JSON.parseObject(json, SyncConfig.class);
        } catch (Exception e) {
            stored = null;
        }
        syncConfig = stored == null ? newConfig() : stored;
        promptState = SharedPrefsHelper.getInstance().getPrefs().getInt(KEY_PROMPT_STATE, 0);
        syncAfterLogin = SharedPrefsHelper.getInstance().getPrefs().getBoolean(KEY_SYNC_AFTER_LOGIN, false);
    }

    private synchronized void save() {
        SharedPrefsHelper.getInstance().getPrefs().edit()
                .putString(KEY_SYNC_CONFIG, JSON.toJSONString(syncConfig))
                .putInt(KEY_PROMPT_STATE, promptState)
                .putBoolean(KEY_SYNC_AFTER_LOGIN, syncAfterLogin)
                .apply();
    }

    private void postChanged() {
        save();
        new Event(EVENT_SYNC_STATE_CHANGED).post();
    }

    public SyncConfig getSyncConfig() {
        return syncConfig;
    }

    /**
     * The same SyncConfig: its change state says what kind of change waits for the cloud.
     */
    public SyncConfig getChangeStateHolder() {
        return syncConfig;
    }

    /**
     * The prompt shows while a change waits (prompt state 1) and sync is not finished.
     */
    public boolean shouldShowSyncPrompt() {
        return promptState == 1 && syncConfig.getSyncConfigState() != 1 && syncConfig.getSyncConfigState() != 3;
    }

    public void setPromptState(int promptState) {
        this.promptState = promptState;
        save();
    }

    public boolean isSyncAfterLogin() {
        return syncAfterLogin;
    }

    public void setSyncAfterLogin(boolean syncAfterLogin) {
        this.syncAfterLogin = syncAfterLogin;
        save();
    }

    /**
     * Remotes or rooms on the phone changed (1) or were added (2); 3 is a deletion.
     */
    public synchronized void notifyDataChanged(int changeState) {
        Logger.d(TAG, "notifyDataChanged......changeState = " + changeState);
        syncConfig.setChangeState(changeState);
        syncConfig.setSyncConfigState(0);
        promptState = 1;
        postChanged();
    }

    /** A remote was saved over an existing one (1) or as a new one (2). */
    public void setChangeType(int changeType) {
        notifyDataChanged(changeType);
    }

    /** Auto match kept a remote: 1 an existing one, 2 a new one. */
    public void setState(int state) {
        notifyDataChanged(state);
    }

    /** Exact match kept a remote: 1 an existing one, 2 a new one. */
    public void setDataState(int dataState) {
        notifyDataChanged(dataState);
    }

    /** A TV operator's remote was kept: 1 an existing one, 2 a new one. */
    public void setMatchType(int matchType) {
        notifyDataChanged(matchType);
    }

    /** A remote came from a help answer (2: added). */
    public void setSource(int source) {
        notifyDataChanged(source);
    }

    /** A remote came from another user's answer (2: added). */
    public void setRemoteDataType(int remoteDataType) {
        notifyDataChanged(remoteDataType);
    }

    /**
     * The phone's config was just replaced by the cloud one (or saved to it): nothing waits.
     */
    public synchronized void reset(int changeState) {
        syncConfig.setChangeState(changeState);
        syncConfig.setSyncConfigState(3);
        promptState = 0;
        syncAfterLogin = false;
        postChanged();
    }

    /**
     * A new user: nothing to sync.
     */
    public synchronized void clear() {
        syncConfig = newConfig();
        promptState = 0;
        syncAfterLogin = false;
        postChanged();
    }

    /**
     * After a login: the state of the previous user is dropped and the new user's cloud is
     * compared with the phone.
     */
    public void reload() {
        clear();
        refresh();
    }

    /**
     * Compares the cloud rooms of the logged-in user with the phone's; a difference shows the
     * prompt with change state 1.
     */
    public void refresh() {
        final UserInfo user = VariableManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        client().fetchSettings(user.getId(), new RemoteCallback.SettingsCallback() {
            @Override
            public void onSettings(int code, List<Scene> scenes) {
                if (code != 0) {
                    return;
                }
                List<Scene> local = DbManager.getInstance().getSceneList();
                if (!sameScenes(local, scenes)) {
                    notifyDataChanged(1);
                }
            }
        });
    }

    /**
     * Uploads every room of the phone, replacing the cloud copy.
     */
    public void uploadAll() {
        upload(localScenes(), 2, -1);
    }

    /**
     * Uploads the phone's rooms, each replacing the cloud's copy of that room; the rooms that only
     * the cloud holds stay. A failure leaves state 4, whose retry (startSync) joins them again.
     */
    public void uploadPartial() {
        merge(2, 4);
    }

    /**
     * After a failed sync: the phone's rooms and the cloud rooms the phone lacks are joined and
     * uploaded again.
     */
    public void startSync() {
        merge(5, 4);
    }

    private void merge(final int runningState, final int failedState) {
        final UserInfo user = VariableManager.getInstance().getCurrentUser();
        if (user == null) {
            failed(failedState);
            return;
        }
        setSyncState(runningState);
        client().downloadScenes(user.getId(), new RemoteCallback.SceneSettingsCallback() {
            @Override
            public void onDownloaded(int code, List<Scene> cloud) {
                if (code != 0) {
                    failed(failedState);
                    return;
                }
                List<Scene> merged = new ArrayList<>(localScenes());
                for (Scene scene : cloud == null ? new ArrayList<Scene>() : cloud) {
                    if (scene != null && !containsNo(merged, scene.getNo())) {
                        merged.add(scene);
                    }
                }
                upload(merged, runningState, failedState);
            }
        });
    }

    private void upload(List<Scene> scenes, int runningState, final int failedState) {
        UserInfo user = VariableManager.getInstance().getCurrentUser();
        if (user == null) {
            failed(failedState);
            return;
        }
        setSyncState(runningState);
        client().uploadSettings(user.getId(), scenes, new RemoteCallback.UploadCallback() {
            @Override
            public void onUploaded(int code) {
                Logger.d(TAG, "upload......code = " + code);
                if (code == 0) {
                    reset(0);
                } else {
                    failed(failedState);
                }
            }
        });
    }

    private synchronized void setSyncState(int syncState) {
        syncConfig.setSyncConfigState(syncState);
        postChanged();
    }

    private void failed(int failedState) {
        setSyncState(failedState);
    }

    private static List<Scene> localScenes() {
        List<Scene> scenes = DbManager.getInstance().getSceneList();
        return scenes == null ? new ArrayList<Scene>() : scenes;
    }

    private static boolean containsNo(List<Scene> scenes, int no) {
        for (Scene scene : scenes) {
            if (scene != null && scene.getNo() == no) {
                return true;
            }
        }
        return false;
    }

    /**
     * As sets: the same rooms in any order. A missing cloud list equals an empty phone.
     */
    private static boolean sameScenes(List<Scene> local, List<Scene> cloud) {
        if (cloud == null) {
            return local == null || local.isEmpty();
        }
        if (local == null) {
            return cloud.isEmpty();
        }
        return local.containsAll(cloud) && cloud.containsAll(local);
    }

    private static RemoteClient client() {
        return new RemoteClient(IControlApplication.getAppContext());
    }
}
