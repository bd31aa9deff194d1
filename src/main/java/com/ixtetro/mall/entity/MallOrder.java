/*
 * Plain data holder for a mall order: id and statuses, a ReceiptAddress for delivery, the goods
 * lines, a set of money amounts, a VIP level and flags, each read and written through a getter and
 * setter. MallOrderInfo extends it and overrides getGoods, so reading goods through that getter on
 * such an instance can return a built one-line list. The nested VipLevel is static, so it can be
 * created without an order.
 */
package com.ixtetro.mall.entity;

import com.ixtetro.task.entity.ReceiptAddress;

import java.util.Date;
import java.util.List;

/**
 * Mall order with its goods and delivery address. Type -1 marks the free-order placeholder row.
 */
public class MallOrder {

    /**
     * A long, matching the order_id type of Order.
     */
    private long order_id;
    /**
     * Any type other than -1 is stored as given; this class attaches no other meaning to it.
     */
    private int type;
    /**
     * pay_status and express_status are plain ints whose values are not interpreted in this class.
     */
    private int pay_status;
    private int express_status;
    private String express_no;
    /**
     * The delivery address object; express_no above is a separate string and is not derived from
     * it.
     */
    private ReceiptAddress express;
    /**
     * Null until set. MallOrderInfo checks it through super.getGoods() and builds one line when it
     * is null.
     */
    private List<OrderGoods> goods;
    /**
     * All amounts from money to vip_discount are doubles, so sums of them carry binary rounding;
     * for example, 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double money;
    private double postage;
    /**
     * Stored beside postage; this class computes neither value from the other.
     */
    private double origin_postage;
    /**
     * A plain int whose values are not interpreted here.
     */
    private int free_postage_type;
    private double origin_total;
    private double accrued;
    private double umoney;
    private double used_umoney;
    private double vip_discount;
    /**
     * Null unless set. vip_discount above is a separate field and is not computed from this
     * level's rate.
     */
    private VipLevel vipLevel;
    /**
     * A long that defaults to 0 until set.
     */
    private long comment_id;
    /**
     * discard and cardUb default to false until set.
     */
    private boolean discard;
    private boolean cardUb;
    private String reason;
    /**
     * Stored as the given Date reference, shared with the caller.
     */
    private Date time;

    public long getOrder_id() {
        return order_id;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public int getExpress_status() {
        return express_status;
    }

    public void setExpress_status(int express_status) {
        this.express_status = express_status;
    }

    public String getExpress_no() {
        return express_no;
    }

    public void setExpress_no(String express_no) {
        this.express_no = express_no;
    }

    public ReceiptAddress getExpress() {
        return express;
    }

    public void setExpress(ReceiptAddress express) {
        this.express = express;
    }

    public List<OrderGoods> getGoods() {
        return goods;
    }

    public void setGoods(List<OrderGoods> goods) {
        this.goods = goods;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public double getPostage() {
        return postage;
    }

    public void setPostage(double postage) {
        this.postage = postage;
    }

    public double getOrigin_postage() {
        return origin_postage;
    }

    public void setOrigin_postage(double origin_postage) {
        this.origin_postage = origin_postage;
    }

    public int getFree_postage_type() {
        return free_postage_type;
    }

    public void setFree_postage_type(int free_postage_type) {
        this.free_postage_type = free_postage_type;
    }

    public double getOrigin_total() {
        return origin_total;
    }

    public void setOrigin_total(double origin_total) {
        this.origin_total = origin_total;
    }

    public double getAccrued() {
        return accrued;
    }

    public void setAccrued(double accrued) {
        this.accrued = accrued;
    }

    public double getUmoney() {
        return umoney;
    }

    public void setUmoney(double umoney) {
        this.umoney = umoney;
    }

    public double getUsed_umoney() {
        return used_umoney;
    }

    public void setUsed_umoney(double used_umoney) {
        this.used_umoney = used_umoney;
    }

    public double getVip_discount() {
        return vip_discount;
    }

    public void setVip_discount(double vip_discount) {
        this.vip_discount = vip_discount;
    }

    public VipLevel getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(VipLevel vipLevel) {
        this.vipLevel = vipLevel;
    }

    public long getComment_id() {
        return comment_id;
    }

    public void setComment_id(long comment_id) {
        this.comment_id = comment_id;
    }

    public boolean isDiscard() {
        return discard;
    }

    public void setDiscard(boolean discard) {
        this.discard = discard;
    }

    public boolean isCardUb() {
        return cardUb;
    }

    public void setCardUb(boolean cardUb) {
        this.cardUb = cardUb;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * VIP level of the buyer and its discount rate.
     */
    public static class VipLevel {

        /**
         * level and discount are only stored; this class applies the rate to no amount of the
         * order.
         */
        private int level;
        private double discount;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public double getDiscount() {
            return discount;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }
    }
}
