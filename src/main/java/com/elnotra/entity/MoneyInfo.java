package com.elnotra.entity;

import com.ixtetro.mall.entity.MallAccount;

import java.util.Date;

/**
 * A snapshot of the user's account (coins, red-packet money, sand) taken at a time, and whether
 * the user has looked at it since.
 */
public class MoneyInfo {

    private MallAccount userAssert;
    private Date time;
    private boolean checked;

    public MoneyInfo() {
    }

    public MoneyInfo(MallAccount userAssert, Date time) {
        this.userAssert = userAssert;
        this.time = time;
    }

    public MallAccount getUserAssert() {
        return userAssert;
    }

    public void setUserAssert(MallAccount userAssert) {
        this.userAssert = userAssert;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
