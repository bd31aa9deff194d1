/*
 * Plain data holder that groups the free-goods home page: a list of DuobaoItem issues, a list of
 * FreeGoodsItem winners, rule text, a balance and a countdown. The getters return the stored lists
 * themselves, so changes made through them reach this object.
 */
package com.ixtetro.mall.entity;

import java.util.List;

/**
 * Free-goods home page: the running issues, the winners, the rule and the user's U money.
 * count_down is in seconds.
 */
public class FreeGoodsDetail {

    private List<DuobaoItem> duobao;
    /**
     * Typed as the base FreeGoodsItem, while duobao uses the DuobaoItem subclass that adds price
     * and raised money.
     */
    private List<FreeGoodsItem> dynamics;
    private String rule;
    private double umoney;
    private long count_down;

    public List<DuobaoItem> getDuobao() {
        return duobao;
    }

    public void setDuobao(List<DuobaoItem> duobao) {
        this.duobao = duobao;
    }

    public List<FreeGoodsItem> getDynamics() {
        return dynamics;
    }

    public void setDynamics(List<FreeGoodsItem> dynamics) {
        this.dynamics = dynamics;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public double getUmoney() {
        return umoney;
    }

    public void setUmoney(double umoney) {
        this.umoney = umoney;
    }

    public long getCount_down() {
        return count_down;
    }

    public void setCount_down(long count_down) {
        this.count_down = count_down;
    }
}
