package com.elnotra.entity;

import com.ixtetro.remote.entity.Remote;

/**
 * Posted when an air-conditioner remote was added for a Wi-Fi plug.
 */
public class EventWifiplugAddAir {

    private Remote remote;
    private boolean changeActivity;

    public Remote getRemote() {
        return remote;
    }

    public void setRemote(Remote remote) {
        this.remote = remote;
    }

    public boolean isChangeActivity() {
        return changeActivity;
    }

    public void setChangeActivity(boolean changeActivity) {
        this.changeActivity = changeActivity;
    }
}
