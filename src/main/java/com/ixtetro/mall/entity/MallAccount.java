/*
 * Plain data holder for the user's mall balances and flags, each with a getter and setter and no
 * arithmetic between them.
 */
package com.ixtetro.mall.entity;

/**
 * Mall account of the user: U money (plus red-packet U money), gold sand and score.
 */
public class MallAccount {

    private double umoney;
    /**
     * Kept apart from umoney, and this class forms no total. For example, umoney 10.5 and
     * umoney_rp 2 stay two fields, not one 12.5 sum.
     */
    private double umoney_rp;
    /**
     * sand and score are ints, so they hold only whole amounts, unlike the double balances above.
     */
    private int sand;
    private int score;
    /**
     * Both boolean flags default to false until set.
     */
    private boolean ttqNewUser;
    /** The user runs an agent shop. */
    private boolean shop;

    public double getUmoney() {
        return umoney;
    }

    public void setUmoney(double umoney) {
        this.umoney = umoney;
    }

    public double getUmoney_rp() {
        return umoney_rp;
    }

    public void setUmoney_rp(double umoney_rp) {
        this.umoney_rp = umoney_rp;
    }

    public int getSand() {
        return sand;
    }

    public void setSand(int sand) {
        this.sand = sand;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isTtqNewUser() {
        return ttqNewUser;
    }

    public void setTtqNewUser(boolean ttqNewUser) {
        this.ttqNewUser = ttqNewUser;
    }

    public boolean isShop() {
        return shop;
    }

    public void setShop(boolean shop) {
        this.shop = shop;
    }
}
