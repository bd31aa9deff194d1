package com.ixtetro.remote.bean;

/**
 * The state of the config sync; changeState 1 changed, 2 added, 3 deleted.
 */
public class SyncConfig {

    private int changeState;

    public int getChangeState() {
        return changeState;
    }

    public void setChangeState(int changeState) {
        this.changeState = changeState;
    }
}
