/*
 * A mutable holder for the fields of a new request, with eight private fields that plain getters
 * and setters read and replace without checks. It shares appliance_type, brand_id, model, picture
 * and sand with ApplianceInfo but adds user_id, push_token and contact, and it has no id, time or
 * reward list.
 */
package model;

/**
 * New help request for a remote.
 */
public class HelpPublishRequest {

    private long user_id;
    private int appliance_type;
    private long brand_id;
    private String model;
    private String picture;
    /**
     * This is an int with no range check, so negative or zero amounts are kept as given.
     */
    private int sand;
    private String push_token;
    private String contact;

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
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

    public String getPush_token() {
        return push_token;
    }

    public void setPush_token(String push_token) {
        this.push_token = push_token;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
