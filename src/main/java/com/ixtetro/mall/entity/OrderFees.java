package com.ixtetro.mall.entity;

/**
 * Fees of an order: what is left to pay after the gold deduction.
 */
public class OrderFees {

    private double accrued;
    private double gold_deduction;
    private int used_gold;

    public double getAccrued() {
        return accrued;
    }

    public void setAccrued(double accrued) {
        this.accrued = accrued;
    }

    public double getGold_deduction() {
        return gold_deduction;
    }

    public void setGold_deduction(double gold_deduction) {
        this.gold_deduction = gold_deduction;
    }

    public int getUsed_gold() {
        return used_gold;
    }

    public void setUsed_gold(int used_gold) {
        this.used_gold = used_gold;
    }
}
