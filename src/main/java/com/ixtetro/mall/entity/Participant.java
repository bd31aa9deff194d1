/*
 * Plain data holder for one participant in a free-goods issue: display name, portrait, IP, money
 * paid, lucky number and whether they won. The fields are read and written only through the
 * getters and setters, with no checks.
 */
package com.ixtetro.mall.entity;

/**
 * User who joined a free-goods issue.
 */
public class Participant {

    private String user_name;
    private String portrait;
    private String ip;
    /**
     * A double, so sums of it can carry binary rounding error; nothing here rounds it.
     */
    private double money;
    private String lucky_no;
    private boolean win;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getLucky_no() {
        return lucky_no;
    }

    public void setLucky_no(String lucky_no) {
        this.lucky_no = lucky_no;
    }

    public boolean isWin() {
        return win;
    }

    public void setWin(boolean win) {
        this.win = win;
    }
}
