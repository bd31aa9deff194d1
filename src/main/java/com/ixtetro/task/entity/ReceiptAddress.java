/*
 * Plain holder of one delivery address: its own id, the owning user's id, a recipient name and
 * phone, and the place split into province, city, area and a detail line in address. Each field
 * has one getter and one setter, and no value is checked.
 */
package com.ixtetro.task.entity;

/**
 * Delivery address of the user.
 */
public class ReceiptAddress {

    private long id;
    private long user_id;
    private String name;
    private String phone;
    /**
     * The four place fields are separate strings from province down to the detail line, and
     * nothing here checks that they agree.
     */
    private String province;
    private String city;
    private String area;
    private String address;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
