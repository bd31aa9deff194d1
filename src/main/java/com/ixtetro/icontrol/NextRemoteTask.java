/*
 * Runnable that RemoteDownloadListener posts to continue the activity's remote download at the
 * listener's next index, passing the same id list and map.
 */
package com.ixtetro.icontrol;

class NextRemoteTask
implements Runnable {
    final RemoteDownloadListener listener;

    NextRemoteTask(RemoteDownloadListener remoteDownloadListener) {
        this.listener = remoteDownloadListener;
    }

    @Override
    public void run() {
        this.listener.activity.downloadRemotesByMap(this.listener.remoteIds, this.listener.nextIndex, this.listener.remotes);
    }
}
