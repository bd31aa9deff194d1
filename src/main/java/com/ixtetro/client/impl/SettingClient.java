package com.ixtetro.client.impl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtetro.tv.entity.EpgProvider;
import com.ixtetro.tv.entity.EpgProvider2;
import com.ixtetro.tv.entity.Forenotice;
import com.ixtetro.tv.entity.ProviderNumsResult;
import com.ixtetro.tv.entity.TvChannelSetting;
import com.ixtetro.tv.entity.TvSettingsInfo;

import java.util.Date;
import java.util.List;

import app.callback.TvListener;
import client.ForenoticeApi;

/**
 * The TV guide on the server: the TV operators of a city, the set-top box remotes each one hands
 * out, the number every channel has at an operator, the programmes of a channel on a day, and the
 * user's set-top box configs kept in the cloud.
 *
 * Every request goes to "setting/&lt;route&gt;"; success is code 0.
 */
public class SettingClient extends BaseClient {

    public SettingClient(Context context) {
        super(context);
    }

    /**
     * The operators of a city; those that hand out the given remote come first.
     */
    public void queryProviders(int cityId, String remoteId, final TvListener.ProvidersListener listener) {
        post("setting/queryProviders", body("city_id", cityId, "remote_id", remoteId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onProvidersLoaded(code, list(reply, EpgProvider2.class));
            }
        });
    }

    /**
     * The numbers of the channels at an operator of a city; reset_provider is the operator they
     * belong to (another one when the operator was merged into it).
     */
    public void getProviderNums(int cityId, EpgProvider2 provider, final TvListener.ProviderNumsListener listener) {
        post("setting/getProviderNums", body("city_id", cityId, "provider", provider), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onProviderNums(code, object(reply, ProviderNumsResult.class));
            }
        });
    }

    public void loadProviderNums(int cityId, EpgProvider2 provider, TvListener.ProviderNumsListener listener) {
        getProviderNums(cityId, provider, listener);
    }

    public void queryChannelNums(int cityId, EpgProvider2 provider, final TvListener.ChannelNumsListener listener) {
        post("setting/getProviderNums", body("city_id", cityId, "provider", provider), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onChannelNumsLoaded(code, object(reply, ProviderNumsResult.class));
            }
        });
    }

    /**
     * The set-top box remotes an operator hands out in a city, the most used first.
     */
    public void getProviderRemotes(int cityId, int providerId, final TvListener.ProviderRemotesListener listener) {
        post("setting/getProviderRemotes", body("city_id", cityId, "provider_id", providerId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onLoaded(code, list(reply, EpgProvider.class));
            }
        });
    }

    /**
     * The set-top box remotes an operator hands out in any city.
     */
    public void loadEpgRemotes(int providerId, final TvListener.ProvidersCallback listener) {
        post("setting/getProviderRemotes", body("provider_id", providerId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onProvidersLoaded(code, list(reply, EpgProvider.class));
            }
        });
    }

    /**
     * Tells the server that the user moved from one operator to another with the given remote.
     */
    public void saveChannelProvider(int cityId, int oldProviderId, int providerId, String remoteId, final TvListener.ChannelUpdateListener listener) {
        post("setting/saveChannelProvider", body("city_id", cityId, "old_provider_id", oldProviderId, "provider_id", providerId,
                "remote_id", remoteId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onChannelConfigUpdated(code);
            }
        });
    }

    /**
     * Tells the server that the user replaced the operator's remote by another one.
     */
    public void updateEpgRemote(int cityId, int providerId, String oldRemoteId, String remoteId, final TvListener.ChannelCallback listener) {
        post("setting/updateEpgRemote", body("city_id", cityId, "provider_id", providerId, "old_remote_id", oldRemoteId,
                "remote_id", remoteId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onEpgRemoteUpdated(code);
            }
        });
    }

    /**
     * The programmes of a channel on the day of date.
     */
    public void loadForenotices(Date date, int channelId, final ForenoticeApi.ForenoticeCallback callback) {
        post("setting/loadForenotices", body("date", date, "channel_id", channelId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onForenoticesResult(code, list(reply, Forenotice.class));
            }
        });
    }

    /**
     * The user's set-top box configs kept in the cloud.
     */
    public void downloadChannelConfigs(long userId, final TvListener.TvSettingsListener listener) {
        post("setting/downloadChannelConfigs", body("user_id", userId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onSettingsResult(code, object(reply, TvSettingsInfo.class));
            }
        });
    }

    /**
     * Replaces the user's set-top box configs in the cloud.
     */
    public void uploadChannelConfigs(long userId, List<TvChannelSetting> settings, final TvListener.ChannelUpdateListener listener) {
        post("setting/uploadChannelConfigs", body("user_id", userId, "settings", settings), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onChannelConfigUpdated(code);
            }
        });
    }
}
