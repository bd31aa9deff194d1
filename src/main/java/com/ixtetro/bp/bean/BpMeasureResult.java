/*
 * Holds one measurement as plain fields with getters and setters, where every int stays 0 until
 * set and the time stays null; the measuring screen fills only beats and the time itself, and
 * passes the whole bean as fastjson text, whose property names follow the accessors, so
 * measure_time keeps its underscore.
 */
package com.ixtetro.bp.bean;

import java.util.Date;

/**
 * One blood-pressure / blood-oxygen measurement.
 */
public class BpMeasureResult {

    private int sp;
    private int dp;
    private int beats;
    private int spo2;
    private int breath;
    private int health;
    /**
     * Null until set; the measuring screen stamps it when the full sample window has been
     * analysed.
     */
    private Date measure_time;

    public int getSp() {
        return sp;
    }

    public void setSp(int sp) {
        this.sp = sp;
    }

    public int getDp() {
        return dp;
    }

    public void setDp(int dp) {
        this.dp = dp;
    }

    public int getBeats() {
        return beats;
    }

    public void setBeats(int beats) {
        this.beats = beats;
    }

    public int getSpo2() {
        return spo2;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public int getBreath() {
        return breath;
    }

    public void setBreath(int breath) {
        this.breath = breath;
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public Date getMeasure_time() {
        return measure_time;
    }

    public void setMeasure_time(Date measure_time) {
        this.measure_time = measure_time;
    }
}
