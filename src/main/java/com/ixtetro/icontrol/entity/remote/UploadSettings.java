/*
 * Bundles the user id, the app version number and the list of scenes into one object for upload.
 * The list is stored as the same object that was passed in.
 */
package com.ixtetro.icontrol.entity.remote;

import com.ixtetro.remote.entity.Scene;
import java.util.List;

/**
 * The rooms with their remotes, uploaded to the user's cloud settings.
 */
public class UploadSettings {

    private long user_id;
    private int app_version;
    private List<Scene> settings;

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public int getApp_version() {
        return app_version;
    }

    public void setApp_version(int app_version) {
        this.app_version = app_version;
    }

    public List<Scene> getSettings() {
        return settings;
    }

    public void setSettings(List<Scene> settings) {
        this.settings = settings;
    }
}
