package com.ixtetro.perfect.data;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.elnotra.util.SharedPrefsHelper;
import com.ixtetro.remote.entity.Remote;

import java.util.HashSet;
import java.util.Set;

import model.RemoteTestItem;

/**
 * What the phone keeps of the help requests, in the "irhelp" preferences: the answers to the
 * user's requests it has seen ("response_&lt;id&gt;") and which of them were opened ("read"), the
 * remotes of answers downloaded for testing ("remote_&lt;id&gt;"), and the count of new answers
 * shown on the help tab. clear drops it all (on logout).
 */
public class IrHelpDataStore {

    public static final IrHelpDataStore INSTANCE = new IrHelpDataStore();

    private static final String PREFS_NAME = "irhelp";
    private static final String KEY_READ = "read";
    private static final String KEY_NEW_HELP_COUNT = "new_help_count";
    private static final String RESPONSE_PREFIX = "response_";
    private static final String REMOTE_PREFIX = "remote_";

    private IrHelpDataStore() {
    }

    private SharedPreferences prefs() {
        return SharedPrefsHelper.getInstance().getPrefs(PREFS_NAME);
    }

    public synchronized void clear() {
        prefs().edit().clear().apply();
    }

    /**
     * The stored copy of the remote with this id, with its keys, or null.
     */
    public synchronized Remote findRemote(String remoteId) {
        String json = prefs().getString(REMOTE_PREFIX + remoteId, null);
        return json == null ? null : JSON.parseObject(json, Remote.class);
    }

    public synchronized void saveRemote(Remote remote) {
        if (remote == null || remote.getId() == null) {
            return;
        }
        prefs().edit().putString(REMOTE_PREFIX + remote.getId(), JSON.toJSONString(remote)).apply();
    }

    /**
     * Keeps an answer to one of the user's requests; answers it keeps and were not opened yet are
     * counted by getCount.
     */
    public synchronized void saveResponse(RemoteTestItem response) {
        if (response == null) {
            return;
        }
        prefs().edit().putString(RESPONSE_PREFIX + response.getId(), JSON.toJSONString(response)).apply();
    }

    /**
     * Whether this answer was kept before.
     */
    public synchronized boolean isSaved(RemoteTestItem response) {
        return prefs().contains(RESPONSE_PREFIX + response.getId());
    }

    /**
     * The kept answers not opened yet.
     */
    public synchronized int getCount() {
        Set<String> read = prefs().getStringSet(KEY_READ, new HashSet<String>());
        int count = 0;
        for (String key : prefs().getAll().keySet()) {
            if (key.startsWith(RESPONSE_PREFIX) && !read.contains(key.substring(RESPONSE_PREFIX.length()))) {
                count++;
            }
        }
        return count;
    }

    public synchronized boolean isRead(RemoteTestItem response) {
        return prefs().getStringSet(KEY_READ, new HashSet<String>()).contains(String.valueOf(response.getId()));
    }

    public synchronized void markRead(RemoteTestItem response) {
        Set<String> read = new HashSet<String>(prefs().getStringSet(KEY_READ, new HashSet<String>()));
        read.add(String.valueOf(response.getId()));
        prefs().edit().putStringSet(KEY_READ, read).apply();
    }

    public synchronized int getNewHelpCount() {
        return prefs().getInt(KEY_NEW_HELP_COUNT, 0);
    }

    public synchronized void setNewHelpCount(int count) {
        prefs().edit().putInt(KEY_NEW_HELP_COUNT, count).apply();
    }
}
