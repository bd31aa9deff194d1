/*
 * Plain holder for a list of red packet items, a copy count and a fetch time, with a getter and
 * setter for each field and no other logic.
 */
package com.ixtetro.mall.model;

import java.util.List;

/**
 * Red packet passwords fetched on one day (gotTime in ms).
 */
public class RedPacketInfo {

    /**
     * Items compare by password priority, so sorting this list puts the lowest priority first.
     */
    private List<RedPacketItem> redPacketList;
    private int copyCount;
    private long gotTime;

    public List<RedPacketItem> getRedPacketList() {
        return redPacketList;
    }

    public void setRedPacketList(List<RedPacketItem> redPacketList) {
        this.redPacketList = redPacketList;
    }

    public int getCopyCount() {
        return copyCount;
    }

    public void setCopyCount(int copyCount) {
        this.copyCount = copyCount;
    }

    public long getGotTime() {
        return gotTime;
    }

    public void setGotTime(long gotTime) {
        this.gotTime = gotTime;
    }
}
