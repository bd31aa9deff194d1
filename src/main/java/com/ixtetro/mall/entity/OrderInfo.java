/*
 * Plain data holder for one order in a free-goods issue. It keeps the issue number, the goods'
 * name and picture, and whether the order won. Each field has a getter and setter, and nothing is
 * checked or derived.
 */
package com.ixtetro.mall.entity;

/**
 * Order of a free-goods issue the user joined.
 */
public class OrderInfo {

    private String duobao_no;
    private String goods_name;
    private String goods_pic;
    /**
     * False until setWin(true) is called.
     */
    private boolean win;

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

    public boolean isWin() {
        return win;
    }

    public void setWin(boolean win) {
        this.win = win;
    }
}
