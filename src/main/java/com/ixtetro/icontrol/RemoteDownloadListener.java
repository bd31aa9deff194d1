/*
 * Receives the result of downloading one remote during the activity's one-by-one download and
 * records success or failure. On success, the downloaded remote is saved on the shared executor by
 * RemoteSaveTask. On failure, the id is marked failed and the handler gets message 7 carrying the
 * remote's name. In both cases message 8 follows, and downloadRemotesByMap runs again with
 * nextIndex, either 250 ms later through the handler or at once when there is no handler.
 */
package com.ixtetro.icontrol;

import android.os.Message;

import app.callback.RemoteCallback;
import com.elnotra.db.DbManager;
import com.elnotra.entity.remote.LocalRemote;
import com.elnotra.util.AppExecutors;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.entity.Remote;

import java.util.List;
import java.util.Map;

class RemoteDownloadListener
implements RemoteCallback.RemoteAddResult {
    final SceneRemoteSettingSyncActivity activity;
    final Remote remote;
    final String remoteId;
    final Map remotes;
    final int nextIndex;
    final List remoteIds;

    RemoteDownloadListener(SceneRemoteSettingSyncActivity activity, Remote remote, String remoteId, Map remotes, int nextIndex, List remoteIds) {
        this.activity = activity;
        this.remote = remote;
        this.remoteId = remoteId;
        this.remotes = remotes;
        this.nextIndex = nextIndex;
        this.remoteIds = remoteIds;
    }

    @Override
    public void onRemoteDownloaded(int resultCode, Remote remote) {
        if (remote != null) {
            Logger.info("SceneRmtSetSyncActivity", "downloadRemotes.........#####..............\u4fdd\u5b58");
            // The state is set on the remote this listener was built with, not on the downloaded
            // copy, and only when that remote is a LocalRemote.
            if (this.remote instanceof LocalRemote) {
                ((LocalRemote)this.remote).setState(1);
            }
            this.activity.unmarkRemoteFailed(this.remoteId);
            Remote savedRemote = (Remote)this.remotes.get(this.remoteId);
            // A non-empty model already in the map wins over a different downloaded one. For
            // example, stored "A" and downloaded "B" are saved as "A". An empty stored model lets
            // the downloaded one stand.
            if (savedRemote != null && savedRemote.getModel() != null && remote.getModel() != null && !savedRemote.getModel().equals(remote.getModel()) && !savedRemote.getModel().equals("")) {
                remote.setModel(savedRemote.getModel());
            }
            AppExecutors.getInstance().getExecutor().execute(new RemoteSaveTask(this, remote));
        } else {
            if (this.remote instanceof LocalRemote) {
                ((LocalRemote)this.remote).setState(-1);
            }
            Logger.error("SceneRmtSetSyncActivity", "downloadRemotes........!!!!............\u5931\u8d25.remote_id = " + this.remoteId);
            this.activity.markRemoteFailed(this.remoteId);
            Message message = new Message();
            message.what = 7;
            message.obj = DbManager.getInstance().getRemoteName((Remote)this.remotes.get(this.remoteId));
            // The flag is only cleared here and never set back to true by this listener.
            this.activity.remoteDownloadOk = false;
            if (this.activity.handler != null) {
                this.activity.handler.sendMessage(message);
            }
        }
        if (this.activity.handler != null) {
            Message message = new Message();
            message.what = 8;
            this.activity.handler.sendMessage(message);
        }
        Logger.debug("SceneRmtSetSyncActivity", "downloadRemotes...........................\u9012\u5f52\u4e0b\u8f7d\u4e0b\u4e00\u4e2a\u9065\u63a7\u5668....nextIdx = " + this.nextIndex);
        if (this.activity.handler != null) {
            // The delay spaces out consecutive downloads. Without a handler, the next download
            // starts synchronously on this callback's thread.
            this.activity.handler.postDelayed(new NextRemoteTask(this), 250L);
        } else {
            this.activity.downloadRemotesByMap(this.remoteIds, this.nextIndex, this.remotes);
        }
    }
}
