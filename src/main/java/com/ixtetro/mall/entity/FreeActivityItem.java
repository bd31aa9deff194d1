/*
 * Plain data holder for the free-order activity: name, description, picture, original price, a
 * countdown and a time. Each field has a getter and setter pair with no logic or validation.
 */
package com.ixtetro.mall.entity;

import java.util.Date;

/**
 * Free-order activity shown on top of the order list. count_down is in seconds.
 */
public class FreeActivityItem {

    private String name;
    private String desc;
    private String pic;
    private double origin_price;
    /**
     * Held as a long. For example, 3725 reads as 1 h 2 min 5 s. The setter takes any long
     * unchanged, zero and negatives included.
     */
    private long count_down;
    /**
     * Stored as the given Date reference, shared with the caller.
     */
    private Date time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public double getOrigin_price() {
        return origin_price;
    }

    public void setOrigin_price(double origin_price) {
        this.origin_price = origin_price;
    }

    public long getCount_down() {
        return count_down;
    }

    public void setCount_down(long count_down) {
        this.count_down = count_down;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
