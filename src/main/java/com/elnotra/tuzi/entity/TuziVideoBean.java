package com.elnotra.tuzi.entity;

/**
 * A video list answer: status 200 on success, and the page of videos.
 */
public class TuziVideoBean {

    private int status;
    private TuziVideoDataBean data;

    public TuziVideoBean() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public TuziVideoDataBean getData() {
        return data;
    }

    public void setData(TuziVideoDataBean data) {
        this.data = data;
    }
}
