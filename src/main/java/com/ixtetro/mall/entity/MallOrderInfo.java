/*
 * Extends MallOrder with the single-goods fields of the pay page and overrides getGoods. When the
 * inherited list is set, getGoods returns it. Otherwise it builds one OrderGoods line from
 * goods_id, goods_name, goods_pic, goods_tag and origin_price. When no list was set, changing
 * those fields through their setters therefore changes what later getGoods calls return.
 */
package com.ixtetro.mall.entity;

import java.util.Collections;
import java.util.List;

/**
 * Order shown on the pay page: the order with its single goods. sands is in thousandths.
 */
public class MallOrderInfo extends MallOrder {

    private String order_name;
    private int pay_type;
    /**
     * An int in thousandths; for example, 1500 stands for 1.5.
     */
    private int sands;
    private long goods_id;
    private String goods_name;
    private String goods_pic;
    private String goods_tag;
    /**
     * In the line that getGoods builds, this value goes into OrderGoods.price, not
     * OrderGoods.origin_price.
     */
    private double origin_price;

    public String getOrder_name() {
        return order_name;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public int getSands() {
        return sands;
    }

    public void setSands(int sands) {
        this.sands = sands;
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

    public String getGoods_tag() {
        return goods_tag;
    }

    public void setGoods_tag(String goods_tag) {
        this.goods_tag = goods_tag;
    }

    public double getOrigin_price() {
        return origin_price;
    }

    public void setOrigin_price(double origin_price) {
        this.origin_price = origin_price;
    }

    /**
     * The order's goods list; an order made on the order page holds none, and its single goods
     * (the fields above) stands in for it.
     */
    @Override
    public List<OrderGoods> getGoods() {
        // A set list wins over the single goods even when it is empty; only null falls through to
        // the built line.
        if (super.getGoods() != null) {
            return super.getGoods();
        }
        // A new OrderGoods is built on each call, so edits to it are not kept between calls. The
        // singletonList returned is immutable, and add or set on it throws
        // UnsupportedOperationException.
        OrderGoods goods = new OrderGoods();
        goods.setGoods_id(goods_id);
        goods.setGoods_name(goods_name);
        goods.setGoods_pic(goods_pic);
        goods.setGoods_tag(goods_tag);
        goods.setPrice(origin_price);
        // The quantity is fixed at 1, and the line's own id stays 0 because it is never set.
        goods.setNum_of_goods(1);
        return Collections.singletonList(goods);
    }
}
