/*
 * Receives the TV settings result and moves all handling onto the shared executor as a
 * SettingsApplyTask, passing the activity and whether remotes should be downloaded.
 */
package com.ixtetro.icontrol;

import com.elnotra.util.AppExecutors;
import com.ixtetro.tv.entity.TvSettingsInfo;

import app.callback.TvListener;

class SettingsListener
implements TvListener.TvSettingsListener {
    final SceneRemoteSettingSyncActivity activity;
    final boolean shouldDownload;

    SettingsListener(SceneRemoteSettingSyncActivity activity, boolean shouldDownload) {
        this.activity = activity;
        this.shouldDownload = shouldDownload;
    }

    @Override
    public void onSettingsResult(int resultCode, TvSettingsInfo tvSettingsInfo) {
        AppExecutors.getInstance().getExecutor().execute(new SettingsApplyTask(this, resultCode, tvSettingsInfo));
    }
}
