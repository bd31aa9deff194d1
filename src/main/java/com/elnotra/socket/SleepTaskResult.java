package com.elnotra.socket;

/**
 * The sleep task stored for a plug: the number of the delay timer on the plug that switches it
 * off, and after how many minutes.
 */
public class SleepTaskResult {

    private int id_seq;
    private int minutes;

    public SleepTaskResult() {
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
