package com.ixtetro.mall.entity;

import java.util.Date;

/**
 * Sale time slot of goods with the stock left in it.
 */
public class TimeSlot {

    private Date time;
    private int remains;

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public int getRemains() {
        return remains;
    }

    public void setRemains(int remains) {
        this.remains = remains;
    }
}
