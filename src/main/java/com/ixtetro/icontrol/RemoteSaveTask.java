package com.ixtetro.icontrol;

import com.elnotra.db.DbManager;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.entity.Remote;

/**
 * Stores a remote downloaded during the cloud restore, with its keys and IR codes. A remote
 * already on the phone is updated, a new one inserted.
 */
class RemoteSaveTask implements Runnable {
    final RemoteDownloadListener listener;
    final Remote remote;

    RemoteSaveTask(RemoteDownloadListener listener, Remote remote) {
        this.listener = listener;
        this.remote = remote;
    }

    @Override
    public void run() {
        boolean exists = DbManager.getInstance().getRemote(remote.getId()) != null;
        DbManager.getInstance().saveRemote(remote, exists);
        Logger.debug("SceneRmtSetSyncActivity", "downloadRemotes.........saved remote_id = " + listener.remoteId);
    }
}
