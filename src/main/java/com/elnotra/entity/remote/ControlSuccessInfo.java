package com.elnotra.entity.remote;

/**
 * How many days the user has sent IR codes successfully, and when last.
 */
public class ControlSuccessInfo {

    private int count;
    private long time;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
