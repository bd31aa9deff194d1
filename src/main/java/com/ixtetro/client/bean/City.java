/*
 * Bean holding a city's numeric id and name, filled from the server's city list; it has only
 * accessors.
 */
package com.ixtetro.client.bean;

/**
 * A city of a province.
 */
public class City {

    private int cityID;
    private String city;

    public int getCityID() {
        return cityID;
    }

    public void setCityID(int cityID) {
        this.cityID = cityID;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
