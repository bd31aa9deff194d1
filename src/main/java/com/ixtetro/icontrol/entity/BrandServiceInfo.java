/*
 * Holds a brand's name and its customer-service contacts (website, email and phone number) as
 * plain strings. The setters store any value unchecked, so each field may be null.
 */
package com.ixtetro.icontrol.entity;

/**
 * The customer service of a brand.
 */
public class BrandServiceInfo {

    private String brand_name;
    private String website;
    private String email;
    private String phone_number;

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }
}
