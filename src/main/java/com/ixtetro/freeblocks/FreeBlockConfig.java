/*
 * A plain bean that holds the server's free-block list, an app version, an update date, an
 * app-store list and a jump type. Its getters and setters store and return each field as given,
 * with no copying or checks.
 */
package com.ixtetro.freeblocks;

import com.ixtetro.mall.entity.AppStore;
import com.ixtetro.mall.entity.FreeBlock;

import java.util.Date;
import java.util.List;

/**
 * Free blocks and app stores loaded from the server, stored as JSON by FreeBlockManager.
 * freeBlocks and appVersion are read directly by FreeBlockManager.
 */
public class FreeBlockConfig {

    List<FreeBlock> freeBlocks;
    int appVersion;
    /**
     * Null until set, since nothing in this class fills it in.
     */
    private Date updateDate;
    private List<AppStore> appStoreList;
    /**
     * No range is checked, so whatever value is set is the value returned.
     */
    private int jump_type;

    public List<FreeBlock> getFreeBlocks() {
        return freeBlocks;
    }

    public void setFreeBlocks(List<FreeBlock> freeBlocks) {
        this.freeBlocks = freeBlocks;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public List<AppStore> getAppStoreList() {
        return appStoreList;
    }

    public void setAppStoreList(List<AppStore> appStoreList) {
        this.appStoreList = appStoreList;
    }

    public int getJump_type() {
        return jump_type;
    }

    public void setJump_type(int jump_type) {
        this.jump_type = jump_type;
    }
}
