/*
 * Plain data holder for one mall goods item: id, name, tag, picture, price, postage and two stock
 * counts, each with a getter and setter.
 */
package com.ixtetro.mall.entity;

/**
 * Mall goods. real_remains is the stock; remains is what is left in the current time slot.
 */
public class MallGoods {

    private long id;
    private String name;
    private String tag;
    private String pic;
    private double price;
    /**
     * Postage is a separate double; this class never adds it to price.
     */
    private double postage;
    /**
     * remains and real_remains are independent ints, and nothing keeps remains at or below
     * real_remains. For example, a stock of 50 with 5 left in the slot is stored as real_remains
     * 50 and remains 5.
     */
    private int remains;
    private int real_remains;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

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

    public int getRemains() {
        return remains;
    }

    public void setRemains(int remains) {
        this.remains = remains;
    }

    public int getReal_remains() {
        return real_remains;
    }

    public void setReal_remains(int real_remains) {
        this.real_remains = real_remains;
    }
}
