/*
 * Plain data holder for one order line: line id, goods id, name, picture, tag, price, original
 * price and quantity. MallOrderInfo.getGoods builds one of these when its order has no list.
 */
package com.ixtetro.mall.entity;

/**
 * Goods line of an order.
 */
public class OrderGoods {

    /**
     * Separate from goods_id; the line that MallOrderInfo builds leaves it at 0.
     */
    private long id;
    private long goods_id;
    private String goods_name;
    private String goods_pic;
    private String goods_tag;
    /**
     * price and origin_price are stored per line and never multiplied by num_of_goods here. For
     * example, price 12.5 and a quantity of 3 leave any 37.5 total to the reader.
     */
    private double price;
    private double origin_price;
    /**
     * An int quantity that defaults to 0 until set; MallOrderInfo sets it to 1.
     */
    private int num_of_goods;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getOrigin_price() {
        return origin_price;
    }

    public void setOrigin_price(double origin_price) {
        this.origin_price = origin_price;
    }

    public int getNum_of_goods() {
        return num_of_goods;
    }

    public void setNum_of_goods(int num_of_goods) {
        this.num_of_goods = num_of_goods;
    }
}
