/*
 * Holds one saved config as plain values: location and operator as ids, the remote by string id,
 * and the channel numbers. Unlike ChannelConfig, it has no config id, name, enable flag or
 * embedded operator and remote objects, so turning one into the other needs those filled in from
 * elsewhere.
 */
package com.ixtetro.tv.entity;

import java.util.List;

/**
 * One set-top box config of the user's cloud settings.
 */
public class TvChannelSetting {

    private int province_id;
    private int city_id;
    private int provider_id;
    private String remote_id;
    /**
     * The same list passes in and out, with no copy.
     */
    private List<ChannelNum> nums;

    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getProvider_id() {
        return provider_id;
    }

    public void setProvider_id(int provider_id) {
        this.provider_id = provider_id;
    }

    public String getRemote_id() {
        return remote_id;
    }

    public void setRemote_id(String remote_id) {
        this.remote_id = remote_id;
    }

    public List<ChannelNum> getNums() {
        return nums;
    }

    public void setNums(List<ChannelNum> nums) {
        this.nums = nums;
    }
}
