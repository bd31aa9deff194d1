package com.ixtetro.mall.model;

/**
 * Whether the user bought in the mall, and when that was last fetched. from is 1 for the
 * sources 4 and 12, otherwise 0.
 */
public class UserInfo {

    private long getBoughtInfoTime;
    private boolean userBought;
    private int from;

    public long getGetBoughtInfoTime() {
        return getBoughtInfoTime;
    }

    public void setGetBoughtInfoTime(long getBoughtInfoTime) {
        this.getBoughtInfoTime = getBoughtInfoTime;
    }

    public boolean isUserBought() {
        return userBought;
    }

    public void setUserBought(boolean userBought) {
        this.userBought = userBought;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
