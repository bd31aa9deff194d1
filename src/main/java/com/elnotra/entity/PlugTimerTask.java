package com.elnotra.entity;

/**
 * A timer task stored for a plug: the number the plug gave the delay timer and its delay in
 * minutes.
 */
public class PlugTimerTask {

    private int id_seq;
    private int minutes;

    public PlugTimerTask() {
    }

    public int getId_seq() {
        return id_seq;
    }

    public void setId_seq(int id_seq) {
        this.id_seq = id_seq;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
}
