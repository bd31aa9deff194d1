package com.elnotra.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elnotra.entity.remote.LocalRemote;
import com.elnotra.tv.entity.ChannelConfig;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.client.impl.SettingClient;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.tv.entity.TvChannelSetting;

import java.util.ArrayList;
import java.util.List;

import app.callback.RemoteCallback;
import app.callback.TvListener;

/**
 * Keeps the user's cloud copy in step with the phone: uploads the rooms, their remotes and the
 * set-top box configs of the settings screen, reporting progress to that screen's handler, and
 * tells the server which remotes the user took from the library.
 *
 * Messages sent to the handler (the settings screen's codes): 4 rooms uploaded, 5 upload failed,
 * 6 a remote failed (obj its name), 13 a remote's state changed, 14 configs uploading, 15 configs
 * uploaded. A LocalRemote or ChannelConfig goes to state 2 while it uploads, then 1 or -1.
 */
public class ConfigSyncManager {

    static final int MSG_SCENES_UPLOADED = 4;
    static final int MSG_UPLOAD_FAILED = 5;
    static final int MSG_UPLOAD_ERROR = 6;
    static final int MSG_SCENE_REMOTES_CHANGED = 13;
    static final int MSG_CHANNELS_UPLOADING = 14;
    static final int MSG_CHANNELS_UPLOADED = 15;

    private static ConfigSyncManager instance;

    private final Context context;

    private ConfigSyncManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ConfigSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigSyncManager(context);
        }
        return instance;
    }

    private static void send(Handler handler, int what, Object obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    private static UserInfo currentUser() {
        UserInfo user = VariableManager.getInstance().getCurrentUser();
        return user == null || user.getId() == 0 ? null : user;
    }

    /**
     * A remote that came from the library is now on the phone: the server adds it to the
     * logged-in user's remotes. Without a user nothing is sent.
     */
    public void syncRemote(Remote remote) {
        UserInfo user = currentUser();
        if (remote == null || remote.getId() == null || user == null) {
            return;
        }
        new RemoteClient(context).syncRemote(user.getId(), remote.getId(), new RemoteCallback.RemoteFetchResult() {
            @Override
            public void onResult(int code) {
            }
        });
    }

    /**
     * Same as syncRemote, for a remote kept from a help response.
     */
    public void saveRemote(Remote remote) {
        syncRemote(remote);
    }

    /**
     * Same as syncRemote, for a remote downloaded to test it.
     */
    public void cacheRemote(Remote remote) {
        syncRemote(remote);
    }

    /**
     * Uploads one remote of the settings list.
     */
    public void uploadRemote(final Remote remote, final Handler handler) {
        uploadRemote(remote, handler, null);
    }

    private void uploadRemote(final Remote remote, final Handler handler, final Runnable next) {
        if (remote instanceof LocalRemote) {
            ((LocalRemote) remote).setState(2);
        }
        send(handler, MSG_SCENE_REMOTES_CHANGED, null);
        new RemoteClient(context).uploadRemote(remote, new RemoteCallback.RemoteResult() {
            @Override
            public void onRemoteResult(int code, Remote stored) {
                if (code == 0) {
                    remote.setUploaded(true);
                    if (remote instanceof LocalRemote) {
                        ((LocalRemote) remote).setState(1);
                    }
                } else {
                    if (remote instanceof LocalRemote) {
                        ((LocalRemote) remote).setState(-1);
                    }
                    send(handler, MSG_UPLOAD_ERROR, remote.getName() != null ? remote.getName() : remote.getModel());
                }
                send(handler, MSG_SCENE_REMOTES_CHANGED, null);
                if (next != null) {
                    next.run();
                }
            }
        });
    }

    /**
     * Replaces the user's set-top box configs in the cloud by these.
     */
    public void uploadChannels(final List<ChannelConfig> channels, final Handler handler) {
        UserInfo user = currentUser();
        if (user == null || channels == null) {
            send(handler, MSG_CHANNELS_UPLOADED, null);
            return;
        }
        List<TvChannelSetting> settings = new ArrayList<TvChannelSetting>();
        for (ChannelConfig config : channels) {
            config.setState(2);
            TvChannelSetting setting = new TvChannelSetting();
            setting.setProvince_id(config.getProvince_id());
            setting.setCity_id(config.getCity_id());
            setting.setProvider_id(config.getProvider_id());
            setting.setRemote_id(config.getRemote_id());
            setting.setNums(config.getChannelNums());
            settings.add(setting);
        }
        send(handler, MSG_CHANNELS_UPLOADING, null);
        new SettingClient(context).uploadChannelConfigs(user.getId(), settings, new TvListener.ChannelUpdateListener() {
            @Override
            public void onChannelConfigUpdated(int code) {
                for (ChannelConfig config : channels) {
                    config.setState(code == 0 ? 1 : -1);
                }
                send(handler, MSG_CHANNELS_UPLOADED, null);
            }
        });
    }

    /**
     * Uploads the remotes of the shown rooms that the server doesn't have yet, one after another,
     * then the rooms themselves (rawScenes, as stored on the phone), then the set-top box configs.
     */
    public void uploadSettings(final List<Scene> scenes, final List<ChannelConfig> channels, final Handler handler, final List<Scene> rawScenes) {
        final UserInfo user = currentUser();
        if (user == null) {
            send(handler, MSG_UPLOAD_FAILED, null);
            send(handler, MSG_CHANNELS_UPLOADED, null);
            return;
        }
        final List<Remote> remotes = new ArrayList<Remote>();
        if (scenes != null) {
            for (Scene scene : scenes) {
                if (scene.getRemotes() == null) {
                    continue;
                }
                for (Remote remote : scene.getRemotes()) {
                    if (remote != null && !remote.isUploaded() && remote.getKeys() != null) {
                        remotes.add(remote);
                    } else if (remote instanceof LocalRemote) {
                        ((LocalRemote) remote).setState(1);
                    }
                }
            }
        }
        uploadRemotes(remotes, 0, handler, new Runnable() {
            @Override
            public void run() {
                new RemoteClient(context).uploadSettings(user.getId(), rawScenes != null ? rawScenes : scenes, new RemoteCallback.UploadCallback() {
                    @Override
                    public void onUploaded(int code) {
                        send(handler, code == 0 ? MSG_SCENES_UPLOADED : MSG_UPLOAD_FAILED, null);
                        uploadChannels(channels, handler);
                    }
                });
            }
        });
    }

    private void uploadRemotes(final List<Remote> remotes, final int index, final Handler handler, final Runnable done) {
        if (index >= remotes.size()) {
            done.run();
            return;
        }
        uploadRemote(remotes.get(index), handler, new Runnable() {
            @Override
            public void run() {
                uploadRemotes(remotes, index + 1, handler, done);
            }
        });
    }
}
