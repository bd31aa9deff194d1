/*
 * Plain data holder for the goods of a free-goods issue: id, name, brief, price, pictures, issue
 * number, lucky number and status. Each field has a getter and setter with no checks.
 */
package com.ixtetro.mall.entity;

import java.util.List;

/**
 * Goods of a free-goods issue. Status other than 0 means the ticket is not valid.
 */
public class GoodsEntity {

    /**
     * A long, the same type JoinedFreeGoodsIssue uses for its goods_id.
     */
    private long goods_id;
    private String name;
    private String brief;
    private double price;
    private List<String> pics;
    private String number;
    /**
     * Kept as a String like number, so leading zeros survive; for example "007" stays "007" rather
     * than becoming 7.
     */
    private String lucky_no;
    /**
     * Only 0 counts as valid, so 1 and -1 both mean the ticket is not valid. An object that was
     * never filled in defaults to 0.
     */
    private int status;

    public long getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(long goods_id) {
        this.goods_id = goods_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getLucky_no() {
        return lucky_no;
    }

    public void setLucky_no(String lucky_no) {
        this.lucky_no = lucky_no;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
