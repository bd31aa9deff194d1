package com.elnotra.standard;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Bindings of a remote's keys to the slots of the standard remote layout. They are kept as JSON in
 * the "standard_keys" preferences, one list per remote and layout location, under the key
 * "remoteId_location".
 */
public class StandardKeys {

    private static final String PREFS_NAME = "standard_keys";

    /**
     * A key placed on one slot (position) of the layout.
     */
    public static class StandardKeyBinding {
        private int positon;
        private long keyId;
        private RemoteKey key;

        public StandardKeyBinding() {
        }

        public StandardKeyBinding(int positon, RemoteKey key) {
            this.positon = positon;
            this.key = key;
            this.keyId = key.getId();
        }

        public int getPositon() {
            return positon;
        }

        public void setPositon(int positon) {
            this.positon = positon;
        }

        public long getKeyId() {
            return keyId;
        }

        public void setKeyId(long keyId) {
            this.keyId = keyId;
        }

        public RemoteKey getKey() {
            return key;
        }

        public void setKey(RemoteKey key) {
            this.key = key;
        }
    }

    /**
     * The saved bindings of the remote at the location; an empty list when none were saved.
     */
    public static List<StandardKeyBinding> load(Context context, Remote remote, int location) {
        String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(remote.getId() + "_" + location, null);
        List<StandardKeyBinding> bindings = null;
        if (json != null) {
            bindings = JSON.parseArray(json, StandardKeyBinding.class);
        }
        return bindings == null ? new ArrayList<StandardKeyBinding>() : bindings;
    }

    /**
     * Replaces the saved bindings of the remote at the location.
     */
    public static void save(Context context, Remote remote, int location, List<StandardKeyBinding> bindings) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(remote.getId() + "_" + location, JSON.toJSONString(bindings)).apply();
    }
}
