/*
 * Plain data holder for one exchange: recipient name, phone and address as free strings, plus a
 * java.util.Date time. Each field is read and written through a getter and setter with no checks.
 */
package com.ixtetro.mall.entity;

import java.util.Date;

/**
 * One goods exchange with its delivery address.
 */
public class ExchangeRecord {

    private String name;
    private String phone;
    private String address;
    /**
     * The setter keeps the given Date reference, so a caller that later changes that Date object
     * also changes this record's time.
     */
    private Date time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
