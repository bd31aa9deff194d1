/*
 * Holds one server answer about a plug model's firmware as plain fields, filled either by the
 * four-argument constructor or field by field after the empty one.
 */
package com.elnotra.entity;

import java.util.Date;

/**
 * The newest firmware of a plug model as the server offered it, and when it was fetched.
 */
public class PlugUpgradeInfo {

    /**
     * Null after the no-argument constructor until setTime is called; version likewise starts at 0
     * and url and log at null.
     */
    private Date time;
    private int version;
    private String url;
    private String log;

    public PlugUpgradeInfo() {
    }

    public PlugUpgradeInfo(Date time, int version, String url, String log) {
        this.time = time;
        this.version = version;
        this.url = url;
        this.log = log;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
