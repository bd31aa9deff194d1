package com.ixtetro.mall.entity;

/**
 * Red packet password sent by the server; the lower priority is copied first.
 */
public class RedPacketPwd {

    private String pwd;

    private int priority;

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
