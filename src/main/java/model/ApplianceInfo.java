/*
 * A plain data holder for one help request. Each of the eight private fields has a getter and a
 * setter that return or replace it without any check, so unset numbers stay 0 and unset objects
 * stay null. HelpItem wraps one of these as its helpInfo.
 */
package model;

import java.util.Date;
import java.util.List;

/**
 * Request for help with a remote: the appliance, the reward in gold sand and who gave it.
 */
public class ApplianceInfo {

    private long id;
    private int appliance_type;
    private long brand_id;
    private String model;
    private String picture;
    private int sand;
    /**
     * The setter keeps the Date reference it is given, so changing that Date later also changes
     * this object's time.
     */
    private Date time;
    /**
     * The list is stored and returned as the same reference, so adding or removing entries through
     * getReward_users changes this object.
     */
    private List<RewardUser> reward_users;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAppliance_type() {
        return appliance_type;
    }

    public void setAppliance_type(int appliance_type) {
        this.appliance_type = appliance_type;
    }

    public long getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(long brand_id) {
        this.brand_id = brand_id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getSand() {
        return sand;
    }

    public void setSand(int sand) {
        this.sand = sand;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public List<RewardUser> getReward_users() {
        return reward_users;
    }

    public void setReward_users(List<RewardUser> reward_users) {
        this.reward_users = reward_users;
    }
}
