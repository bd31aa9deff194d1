package com.elnotra.tuzi.entity;

/**
 * An episode list answer: status 200 on success, and the episodes.
 */
public class TuziVideoTvsBean {

    private int status;
    private TuziVideoTvsDataBean data;

    public TuziVideoTvsBean() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public TuziVideoTvsDataBean getData() {
        return data;
    }

    public void setData(TuziVideoTvsDataBean data) {
        this.data = data;
    }
}
