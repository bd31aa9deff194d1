package com.elnotra.entity.remote;

import com.alibaba.fastjson.JSON;
import com.ixtetro.remote.entity.Remote;

/**
 * A remote shown in the sync list, with its load state (-1 failed, 1 done, 2 loading, 3 waiting).
 */
public class LocalRemote extends Remote {

    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * A copy of the remote (all its bean properties) that keeps this one's state.
     */
    public LocalRemote cloneFromRemote(Remote remote) {
        LocalRemote copy = JSON.parseObject(JSON.toJSONString(remote), LocalRemote.class);
        copy.setState(state);
        return copy;
    }
}
