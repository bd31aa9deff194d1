/*
 * Holds one set-top box config: its id and name, the location and operator as ids, the operator
 * and remote as full objects too, an on/off flag and the channel numbers. provider_id and provider
 * are separate fields with separate setters, as are remote_id and remote. Nothing here keeps each
 * pair matched, so a caller that changes one must change the other itself if both are to agree.
 */
package com.ixtetro.tv.entity;

import com.ixtetro.remote.entity.Remote;

import java.util.List;

/**
 * The set-top box config of a remote: where the user is (province, city), the TV operator and the
 * number every channel has at that operator.
 */
public class ChannelConfig {

    /**
     * A long, the same type as ChannelNum.cfg_id.
     */
    private long id;
    private String config_name;
    private int province_id;
    private int city_id;
    private int provider_id;
    private EpgProvider2 provider;
    private String remote_id;
    private Remote remote;
    /**
     * False on a new object until setEnable is called, as for any Java boolean field.
     */
    private boolean enable;
    /**
     * The setter stores the given list and the getter returns that same list, so changes made
     * through either reach this config.
     */
    private List<ChannelNum> channelNums;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getConfig_name() {
        return config_name;
    }

    public void setConfig_name(String config_name) {
        this.config_name = config_name;
    }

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

    public EpgProvider2 getProvider() {
        return provider;
    }

    public void setProvider(EpgProvider2 provider) {
        this.provider = provider;
    }

    public String getRemote_id() {
        return remote_id;
    }

    public void setRemote_id(String remote_id) {
        this.remote_id = remote_id;
    }

    public Remote getRemote() {
        return remote;
    }

    public void setRemote(Remote remote) {
        this.remote = remote;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public List<ChannelNum> getChannelNums() {
        return channelNums;
    }

    public void setChannelNums(List<ChannelNum> channelNums) {
        this.channelNums = channelNums;
    }
}
