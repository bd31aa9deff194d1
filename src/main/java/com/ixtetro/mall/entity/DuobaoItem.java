/*
 * Plain data holder with a getter and setter for each field. It extends FreeGoodsItem, so an issue
 * also carries the inherited name, portrait, event, number and goods fields. FreeGoodsDetail holds
 * a list of these in its duobao field.
 */
package com.ixtetro.mall.entity;

/**
 * Free-goods issue: the goods and how much of its price has been raised so far.
 */
public class DuobaoItem extends FreeGoodsItem {

    private String duobao_no;
    private String goods_name;
    private String goods_pic;
    /**
     * price and raised_money are separate doubles, and this class sets no bound between them. For
     * example, price 120 and raised_money 30 are simply stored as given.
     */
    private double price;
    private double raised_money;

    public String getDuobao_no() {
        return duobao_no;
    }

    public void setDuobao_no(String duobao_no) {
        this.duobao_no = duobao_no;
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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getRaised_money() {
        return raised_money;
    }

    public void setRaised_money(double raised_money) {
        this.raised_money = raised_money;
    }
}
