/*
 * Walks the downloaded TV settings on an executor thread, turning each TvChannelSetting into a
 * ChannelConfig added to the activity's cloudChannels. Remote ids are gathered without duplicates
 * in first-seen order and passed to downloadRemotes starting at index 0, but only when
 * shouldDownload is set. That same condition also saves the configs and posts event 30002.
 * Outcomes reach the activity through handler messages 17 or 18 and sendLoadSuccess. cloudChannels
 * and cloudScenesRaw are activity fields that this worker thread reads and writes.
 */
package com.ixtetro.icontrol;

import android.os.Message;

import com.elnotra.app.Event;
import com.elnotra.db.DbManager;
import com.elnotra.tv.entity.ChannelConfig;
import com.ixtetro.database.DatabaseManager;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.tv.entity.ChannelNum;
import com.ixtetro.tv.entity.TvChannelSetting;
import com.ixtetro.tv.entity.TvSettingsInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Rebuilds the activity's cloudChannels from downloaded TV settings and, when shouldDownload is
 * set, fetches the remotes they reference and saves the configs.
 */
class SettingsApplyTask
implements Runnable {
    final SettingsListener settingsListener;
    final int resultCode;
    final TvSettingsInfo tvSettingsInfo;

    SettingsApplyTask(SettingsListener settingsListener, int resultCode, TvSettingsInfo tvSettingsInfo) {
        this.settingsListener = settingsListener;
        this.resultCode = resultCode;
        this.tvSettingsInfo = tvSettingsInfo;
    }

    @Override
    public void run() {
        // Success needs result code 0 and a non-null settings list; anything else takes the
        // failure branch.
        if (this.resultCode == 0 && this.tvSettingsInfo != null && this.tvSettingsInfo.getSettings() != null) {
            // Cleared before rebuilding, so afterwards the list holds exactly one config per
            // setting in this response.
            this.settingsListener.activity.cloudChannels.clear();
            ArrayList<String> remoteIds = new ArrayList<String>();
            for (TvChannelSetting tvChannelSetting : this.tvSettingsInfo.getSettings()) {
                ChannelConfig channelConfig = new ChannelConfig();
                if (tvChannelSetting.getNums() != null) {
                    for (ChannelNum channelNum : tvChannelSetting.getNums()) {
                        // Every channel number is enabled before the list is attached to the
                        // config.
                        channelNum.setEnable(true);
                    }
                }
                // A provider id of 0 skips the provider lookup, but the id itself is still copied
                // below.
                if (tvChannelSetting.getProvider_id() != 0) {
                    channelConfig.setProvider(DatabaseManager.getInstance().getProvider(tvChannelSetting.getProvider_id()));
                }
                channelConfig.setChannelNums(tvChannelSetting.getNums());
                channelConfig.setCity_id(tvChannelSetting.getCity_id());
                channelConfig.setEnable(true);
                channelConfig.setProvider_id(tvChannelSetting.getProvider_id());
                channelConfig.setProvince_id(tvChannelSetting.getProvince_id());
                channelConfig.setRemote_id(tvChannelSetting.getRemote_id());
                // Attaches the remote object from the cloud scenes whose id matches. Because the
                // loops never break, the last match across all scenes wins. With no match, the
                // config keeps only the id.
                if (this.settingsListener.activity.cloudScenesRaw != null && this.settingsListener.activity.cloudScenesRaw.size() > 0) {
                    for (Scene scene : this.settingsListener.activity.cloudScenesRaw) {
                        if (scene == null || scene.getRemotes() == null || scene.getRemotes().size() <= 0) continue;
                        for (Remote remote : scene.getRemotes()) {
                            if (remote == null || !remote.getId().equals(channelConfig.getRemote_id())) continue;
                            channelConfig.setRemote(remote);
                        }
                    }
                }
                // State 1 is set only when downloading; otherwise the config keeps its default
                // state.
                if (this.settingsListener.shouldDownload) {
                    channelConfig.setState(1);
                }
                this.settingsListener.activity.cloudChannels.add(channelConfig);
                // For example, settings with remote ids r1, r2, r1 give three configs but
                // remoteIds [r1, r2].
                if (remoteIds.contains(tvChannelSetting.getRemote_id())) continue;
                remoteIds.add(tvChannelSetting.getRemote_id());
            }
            if (this.settingsListener.shouldDownload) {
                this.settingsListener.activity.downloadRemotes(remoteIds, 0);
                DbManager.getInstance().saveChannelConfigs(this.settingsListener.activity.cloudChannels);
                Event event = new Event();
                event.setId(30002);
                EventBus.getDefault().post(event);
            }
            if (this.settingsListener.activity.handler != null) {
                Message message = this.settingsListener.activity.handler.obtainMessage(17);
                this.settingsListener.activity.handler.sendMessage(message);
            }
        } else {
            // On failure with shouldDownload set, every config already in cloudChannels gets state
            // -1. This path still continues to message 17 and sendLoadSuccess; only the other
            // failure case returns early after message 18.
            if (this.settingsListener.shouldDownload) {
                for (ChannelConfig channelConfig : this.settingsListener.activity.cloudChannels) {
                    channelConfig.setState(-1);
                }
            } else if (this.settingsListener.activity.handler != null) {
                Message message = this.settingsListener.activity.handler.obtainMessage(18);
                this.settingsListener.activity.handler.sendMessage(message);
                return;
            }
        }
        // Sent on every path but the one that sends failure message 18, so after success message
        // 17 goes out a second time.
        if (this.settingsListener.activity.handler != null) {
            this.settingsListener.activity.handler.sendMessage(this.settingsListener.activity.handler.obtainMessage(17));
        }
        // Reached on every path but the one that sends failure message 18.
        this.settingsListener.activity.sendLoadSuccess();
    }
}
