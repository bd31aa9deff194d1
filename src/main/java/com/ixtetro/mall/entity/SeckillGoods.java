/*
 * Flash-sale pricing: sale price, postage and original price, as plain fields. When
 * OrderPayPresenter.submitOrder gets one of these, it charges price plus postage rounded to cents.
 */
package com.ixtetro.mall.entity;

/**
 * Flash-sale price of goods.
 */
public class SeckillGoods {

    private double price;
    private double postage;
    private double origin_price;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPostage() {
        return postage;
    }

    public void setPostage(double postage) {
        this.postage = postage;
    }

    public double getOrigin_price() {
        return origin_price;
    }

    public void setOrigin_price(double origin_price) {
        this.origin_price = origin_price;
    }
}
