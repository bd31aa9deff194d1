package com.ixtetro.remote.entity;

import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.R;
import java.util.Date;

/**
 * A user account: who the user is, how to reach them, the token of the session and the social
 * accounts bound to it (thirdAppType is a bit set of the bound kinds, 0x4 Google). It carries the
 * mall bought info too, which the pay screens record on the current user.
 */
public class UserInfo extends com.ixtetro.mall.model.UserInfo implements Cloneable {

    private long id;
    private String name;
    private String email;
    private String phone;
    private String password;
    private String new_pw;
    private String token;
    private Date birthday;
    private int sex;
    private String portrait;
    private ThirdPartyUser uwx;
    private int thirdAppType;

    /**
     * The author id of the remotes the app itself provides, and the name shown for them.
     */
    public static final long IXTETRO_ID = 1L;
    public static final String IXTETRO_NAME = "Ixtetro";

    /**
     * A user with no account (id 0), shown as a guest.
     */
    public static UserInfo getEmptyUser() {
        UserInfo user = new UserInfo();
        user.setId(0);
        user.setName(IControlApplication.getAppContext().getString(R.string.public_guest));
        user.setSex(-1);
        return user;
    }

    /**
     * The token that signs requests of this session.
     */
    public String getLoginToken() {
        return token;
    }

    @Override
    public UserInfo clone() {
        try {
            return (UserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNew_pw() {
        return new_pw;
    }

    public void setNew_pw(String new_pw) {
        this.new_pw = new_pw;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public ThirdPartyUser getUwx() {
        return uwx;
    }

    public void setUwx(ThirdPartyUser uwx) {
        this.uwx = uwx;
    }

    public int getThirdAppType() {
        return thirdAppType;
    }

    public void setThirdAppType(int thirdAppType) {
        this.thirdAppType = thirdAppType;
    }
}
