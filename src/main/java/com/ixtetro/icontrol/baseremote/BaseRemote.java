package com.ixtetro.icontrol.baseremote;

import com.elnotra.ott.OttDevice;
import com.ixtetro.remote.entity.RemoteBase;

/**
 * A Wi-Fi TV box shown as a remote of a room (category 1). Its id is the box's address and its
 * name the box's name.
 */
public class BaseRemote extends RemoteBase {

    private OttDevice ott;
    private boolean connected;

    public BaseRemote(OttDevice ott) {
        this.ott = ott;
        setCategory(1);
        setId(ott.getAddress());
        setName(ott.getName());
    }

    public OttDevice getOtt() {
        return ott;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
