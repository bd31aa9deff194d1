package com.ixtetro.remote.bean;

/**
 * The state of the config sync; changeState 1 changed, 2 added, 3 deleted. syncConfigState is
 * where the sync stands: 0 changes not in the cloud, 1 or 3 nothing to sync, 2 uploading,
 * 5 syncing, -1 the upload failed, 4 the sync failed.
 */
public class SyncConfig {

    private int changeState;

    private int syncConfigState;

    public int getChangeState() {
        return changeState;
    }

    public void setChangeState(int changeState) {
        this.changeState = changeState;
    }

    public int getSyncConfigState() {
        return syncConfigState;
    }

    public void setSyncConfigState(int syncConfigState) {
        this.syncConfigState = syncConfigState;
    }
}
