package com.ixtetro.mall.entity;

/**
 * Entry of the free-goods page: a winner in the dynamics list (name, portrait, event),
 * or an issue with its number and goods.
 */
public class FreeGoodsItem {

    private String name;
    private String portrait;
    private String event;
    private String number;
    private MallGoods goods;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public MallGoods getGoods() {
        return goods;
    }

    public void setGoods(MallGoods goods) {
        this.goods = goods;
    }
}
