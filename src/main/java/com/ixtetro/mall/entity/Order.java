/*
 * Plain data holder for an order's id, name and money, each with a getter and setter.
 */
package com.ixtetro.mall.entity;

/**
 * Order created on the server before payment.
 */
public class Order {

    private long order_id;
    private String order_name;
    /**
     * A double stored as given; nothing here rounds it.
     */
    private double money;

    public long getOrder_id() {
        return order_id;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }

    public String getOrder_name() {
        return order_name;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }
}
