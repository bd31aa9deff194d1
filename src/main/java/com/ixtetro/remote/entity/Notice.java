package com.ixtetro.remote.entity;

import java.util.Date;

/**
 * A system notice; langue lists the language codes it is shown for.
 */
public class Notice {

    private Date end_time;
    private String langue;

    public Date getEnd_time() {
        return end_time;
    }

    public void setEnd_time(Date end_time) {
        this.end_time = end_time;
    }

    public String getLangue() {
        return langue;
    }

    public void setLangue(String langue) {
        this.langue = langue;
    }
}
