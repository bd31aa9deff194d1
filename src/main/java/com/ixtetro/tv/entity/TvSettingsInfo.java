package com.ixtetro.tv.entity;

import java.util.List;

/**
 * The set-top box configs of the user's cloud settings.
 */
public class TvSettingsInfo {

    private List<TvChannelSetting> settings;

    public List<TvChannelSetting> getSettings() {
        return settings;
    }

    public void setSettings(List<TvChannelSetting> settings) {
        this.settings = settings;
    }
}
