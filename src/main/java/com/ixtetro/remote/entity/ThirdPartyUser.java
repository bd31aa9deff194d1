/*
 * Holds one bound social sign-in account as plain fields; UserInfo keeps one of these as uwx.
 */
package com.ixtetro.remote.entity;

/**
 * An account of a social sign-in (WeChat, Google ...) bound to a user.
 */
public class ThirdPartyUser {

    /**
     * The id of the UserInfo account this sign-in is bound to, a long like UserInfo's own id.
     */
    private long user_id;
    private String name;
    private String openid;
    private String unionid;
    /**
     * Kept as a string, and nothing here loads or checks it.
     */
    private String portrait;
    private int sex;

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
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

    /**
     * Any int is accepted, and nothing here limits the values.
     */
    public void setSex(int sex) {
        this.sex = sex;
    }
}
