/*
 * Links one channel, by channel_id, to the number num it has under the config named by cfg_id,
 * with enable telling whether it is shown.
 */
package com.ixtetro.tv.entity;

/**
 * The number a channel has at an operator, and whether it is shown.
 */
public class ChannelNum {

    private long cfg_id;
    private int channel_id;
    private int num;
    /**
     * False until set, as for any new boolean field.
     */
    private boolean enable;

    public long getCfg_id() {
        return cfg_id;
    }

    public void setCfg_id(long cfg_id) {
        this.cfg_id = cfg_id;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
