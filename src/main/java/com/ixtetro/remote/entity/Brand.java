/*
 * Holds one brand as the brand list gives it: an id, a name per language and contact details, read
 * and written through plain getters and setters. Identity rests on the id alone, so equals and
 * hashCode ignore every other field.
 */
package com.ixtetro.remote.entity;

/**
 * A brand of appliances with its name in each language; id 0 is the custom brand, -1 all brands.
 */
public class Brand {

    private long id;
    private String brand_cn;
    private String brand_tw;
    private String brand_en;
    private String brand_other;
    /** The brand's customer service, as the brand list gives it. */
    private String phone_number;
    private String email;
    private String website;

    /**
     * Two brands are the same when their ids are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null or non-Brand argument fails here, while a subclass instance with the same id
        // still counts as equal.
        if (!(o instanceof Brand)) {
            return false;
        }
        return id == ((Brand) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its two halves, so the hash agrees with
        // equals; for id 0x100000002 this gives 0x100000002 ^ 1 = 0x100000003, which casts to 3.
        return (int) (id ^ (id >>> 32));
    }

    public long getId() {
        return id;
    }

    /**
     * The hash follows the id, so changing it on a brand already held in a hash set or map key
     * makes that brand unfindable there.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getBrand_cn() {
        return brand_cn;
    }

    public void setBrand_cn(String brand_cn) {
        this.brand_cn = brand_cn;
    }

    public String getBrand_tw() {
        return brand_tw;
    }

    public void setBrand_tw(String brand_tw) {
        this.brand_tw = brand_tw;
    }

    public String getBrand_en() {
        return brand_en;
    }

    public void setBrand_en(String brand_en) {
        this.brand_en = brand_en;
    }

    public String getBrand_other() {
        return brand_other;
    }

    public void setBrand_other(String brand_other) {
        this.brand_other = brand_other;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
