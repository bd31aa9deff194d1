package com.ixtetro.mall.entity;

/**
 * Red packet password sent by the server; the lower priority is copied first.
 */
public class RedPacketPwd {

    private int priority;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
