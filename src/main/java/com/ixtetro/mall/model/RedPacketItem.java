package com.ixtetro.mall.model;

import com.ixtetro.mall.entity.RedPacketPwd;

/**
 * Red packet password of the day, in the order of its priority.
 */
public class RedPacketItem implements Comparable<RedPacketItem> {

    private RedPacketPwd redPacketPwd;

    public RedPacketPwd getRedPacketPwd() {
        return redPacketPwd;
    }

    public void setRedPacketPwd(RedPacketPwd redPacketPwd) {
        this.redPacketPwd = redPacketPwd;
    }

    @Override
    public int compareTo(RedPacketItem another) {
        return redPacketPwd.getPriority() - another.redPacketPwd.getPriority();
    }
}
