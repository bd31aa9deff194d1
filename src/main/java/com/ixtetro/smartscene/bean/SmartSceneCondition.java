package com.ixtetro.smartscene.bean;

import java.util.Date;

/**
 * What starts a smart scene. type 0 is manual, 1 a time (alarm_time once, or a start and end
 * time on the days of the day mask, 0 meaning once); other types are RF detectors, by
 * rf_device_type.
 */
public class SmartSceneCondition {

    private int type;
    private Date alarm_time;
    private Date start_time;
    private Date end_time;
    private int day;
    private int rf_device_type;
    private String rf_device_name;

    public SmartSceneCondition() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getAlarm_time() {
        return alarm_time;
    }

    public void setAlarm_time(Date alarm_time) {
        this.alarm_time = alarm_time;
    }

    public Date getStart_time() {
        return start_time;
    }

    public void setStart_time(Date start_time) {
        this.start_time = start_time;
    }

    public Date getEnd_time() {
        return end_time;
    }

    public void setEnd_time(Date end_time) {
        this.end_time = end_time;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getRf_device_type() {
        return rf_device_type;
    }

    public void setRf_device_type(int rf_device_type) {
        this.rf_device_type = rf_device_type;
    }

    public String getRf_device_name() {
        return rf_device_name;
    }

    public void setRf_device_name(String rf_device_name) {
        this.rf_device_name = rf_device_name;
    }
}
