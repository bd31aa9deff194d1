package com.elnotra.tv.entity;

import com.ixtetro.tv.entity.RoomConfig;

/**
 * A set-top box config shown in the sync list, with its sync state (-1 failed, 1 done, 2 loading,
 * 3 waiting).
 */
public class ChannelConfig extends com.ixtetro.tv.entity.ChannelConfig {

    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Copies the stored config into this one and returns this.
     */
    public ChannelConfig cloneFromRoomConfig(RoomConfig config) {
        setId(config.getId());
        setConfig_name(config.getConfig_name());
        setProvince_id(config.getProvince_id());
        setCity_id(config.getCity_id());
        setProvider_id(config.getProvider_id());
        setProvider(config.getProvider());
        setRemote_id(config.getRemote_id());
        setRemote(config.getRemote());
        setEnable(config.isEnable());
        setChannelNums(config.getChannelNums());
        return this;
    }
}
