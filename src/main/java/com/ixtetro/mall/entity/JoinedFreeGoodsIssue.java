/*
 * Plain data holder for one joined issue: issue number, goods id, name and picture, plus win,
 * accepted and status. These are independent fields, so nothing here ties win or accepted to the
 * status value.
 */
package com.ixtetro.mall.entity;

/**
 * Free-goods issue the user joined, with the issue's status (0 running, 1 drawn); a won prize is
 * accepted once the address is sent.
 */
public class JoinedFreeGoodsIssue {

    private String number;
    private long goods_id;
    private String goods_name;
    private String goods_pic;
    /**
     * As Java boolean fields, win and accepted default to false, so a record that was never filled
     * in reads as not won and not accepted.
     */
    private boolean win;
    private boolean accepted;
    /**
     * Defaults to 0, which reads as running. Values other than 0 and 1 are stored unchanged.
     */
    private int status;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(long goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_pic() {
        return goods_pic;
    }

    public void setGoods_pic(String goods_pic) {
        this.goods_pic = goods_pic;
    }

    public boolean isWin() {
        return win;
    }

    public void setWin(boolean win) {
        this.win = win;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
