/*
 * Runs the import in three stages that share the fields below. run shows a loading dialog and asks
 * the server for the share code's configuration. importScenes saves each room with its remote list
 * emptied, then starts one download per remote id it held. Each download answer counts pending
 * down and records any failure in failed. The last answer calls finish, which closes the dialog,
 * shows the result and, on success, replaces the scan screen with the main screen.
 */
package com.elnotra.qrcode;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.ixtetro.client.impl.AreaClient;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.icontrol.BaseRemoteActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.remote.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import app.callback.DeviceListener;
import app.callback.RemoteCallback;

/**
 * Imports a shared configuration: the rooms stored under the share code are saved, each remote
 * in them is downloaded whole (keys and IR codes) and put in its room, then the main screen
 * opens. A code behind the app's prefix needs a signed-in user.
 */
class ImportConfigTask extends QrCodeTask {

    /**
     * The eight digits sent to the server, with any app prefix already stripped.
     */
    private final String shareCode;
    /**
     * True when the code came behind the app's prefix; needsUser returns it, so only prefixed
     * codes wait for a sign-in.
     */
    private final boolean prefixed;
    private LoadingDialog loadingDialog;
    /**
     * Downloads not yet answered, e.g. rooms holding 2 and 1 remotes give 3; finish runs when it
     * reaches zero.
     */
    private int pending;
    /**
     * Once set it stays set, so one failed download makes the whole import report an error, though
     * the remotes that did load stay saved.
     */
    private boolean failed;

    ImportConfigTask(Activity activity, String content, String shareCode, boolean prefixed, QrCodeScanListener listener) {
        super(activity, content, listener);
        this.shareCode = shareCode;
        this.prefixed = prefixed;
    }

    /**
     * Share codes are eight digits.
     */
    static boolean isShareCode(String code) {
        return code != null && code.matches("\\d{8}");
    }

    @Override
    protected boolean needsUser() {
        return prefixed;
    }

    @Override
    protected void run() {
        loadingDialog = new LoadingDialog(activity, R.style.CustomProgressDialog);
        loadingDialog.setMessage(R.string.config_tip_ing);
        loadingDialog.show();
        new AreaClient(activity).fetchShareConfig(shareCode, new DeviceListener.JsonResultListener() {
            @Override
            public void onJsonResult(int code, JSONObject result) {
                // A non-zero code or no body ends the import before any room is saved.
                if (code != 0 || result == null) {
                    finish(false);
                    return;
                }
                importScenes(JSON.parseArray(result.getString("scenes"), Scene.class));
            }
        });
    }

    private void importScenes(List<Scene> scenes) {
        // A share with no rooms counts as a failure.
        if (scenes == null || scenes.isEmpty()) {
            finish(false);
            return;
        }
        UserInfo user = VariableManager.getInstance().getCurrentUser();
        // With no signed-in user, which can happen for an unprefixed code, downloads go out with
        // user id 0.
        long userId = user == null ? 0 : user.getId();
        RemoteClient client = new RemoteClient(activity);
        List<Object[]> downloads = new ArrayList<>();
        for (Scene scene : scenes) {
            // The ids are taken before the room's remote list is emptied, because the room is
            // saved without them and each one is added back only once its full download succeeds;
            // null remotes and null ids are skipped.
            List<String> ids = new ArrayList<>();
            if (scene.getRemotes() != null) {
                for (Remote remote : scene.getRemotes()) {
                    if (remote != null && remote.getId() != null) {
                        ids.add(remote.getId());
                    }
                }
            }
            scene.setRemotes(new ArrayList<Remote>());
            RemoteManager.getInstance().saveScene(scene);
            for (String id : ids) {
                // Keeps the room with the id so that the callback knows where the loaded remote
                // belongs.
                downloads.add(new Object[]{scene, id});
            }
        }
        // Set before the first download starts, so an answer that comes back during the loop
        // cannot reach zero early; rooms with no remotes give zero and finish at once as a
        // success.
        pending = downloads.size();
        if (pending == 0) {
            finish(true);
            return;
        }
        for (Object[] download : downloads) {
            final Scene scene = (Scene) download[0];
            client.downloadRemote(false, userId, (String) download[1], 0, 0, 0, 0, new RemoteCallback.RemoteLoadCallback() {
                @Override
                public void onLoaded(int code, Remote remote) {
                    // A failed download still counts down, and its room is simply left without
                    // that remote.
                    if (code == 0 && remote != null) {
                        RemoteManager.getInstance().saveRemote(remote);
                        RemoteManager.getInstance().addRemoteToScene(scene, remote);
                    } else {
                        failed = true;
                    }
                    pending--;
                    if (pending == 0) {
                        finish(!failed);
                    }
                }
            });
        }
    }

    private void finish(boolean ok) {
        // The dialog is closed even when the screen is already going away.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // A finishing or destroyed activity gets no toast and no navigation.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ToastUtil.show(activity, activity.getString(ok ? R.string.config_tip_down_ok : R.string.config_tip_error));
        if (ok) {
            Intent intent = new Intent(activity, BaseRemoteActivity.class);
            // The main screen is brought forward with the screens above it cleared, and the scan
            // screen is closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
