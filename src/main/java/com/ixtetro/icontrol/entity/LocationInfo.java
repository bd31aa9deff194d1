/*
 * Holds a place as an address split from country down to street number, plus its coordinates.
 * Every field is set on its own and nothing keeps the address and coordinates consistent. Unset
 * strings are null and unset coordinates 0.0.
 */
package com.ixtetro.icontrol.entity;

/**
 * Where the phone is (or which place the user picked).
 */
public class LocationInfo {

    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNumber;
    /**
     * Degrees as a double. An unset value reads as 0.0, the same as a real point on the equator,
     * so zero alone cannot tell the two apart.
     */
    private double latitude;
    private double longitude;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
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

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
