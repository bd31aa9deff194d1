/*
 * Holds one member's profile: id, name, portrait, sex, birthday, height and weight, each with a
 * getter and setter and no checks on the values.
 */
package com.ixtetro.balance.bean;

import java.util.Date;

/**
 * Family member of the scale and blood-oxygen pages. Id 0 stands for the guest.
 */
public class BalanceMember {

    /**
     * A new instance starts at 0, the guest's id, so an unset id reads as the guest.
     */
    private long id;
    private String name;
    /**
     * Starts as an empty string, unlike name and birthday, which stay null until set.
     */
    private String portrait = "";
    private int sex;
    private Date birthday;
    private int stature;
    private float weight;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public int getStature() {
        return stature;
    }

    public void setStature(int stature) {
        this.stature = stature;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
