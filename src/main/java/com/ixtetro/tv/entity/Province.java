/*
 * Holds one province as its id, name and list of cities, each city carrying its own operators.
 */
package com.ixtetro.tv.entity;

import java.util.List;

/**
 * A province of the TV guide with its cities.
 */
public class Province {

    private int province_id;
    private String province_name;
    /**
     * The setter keeps the given list itself and the getter returns it, so callers share one list.
     */
    private List<City> cities;

    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }
}
