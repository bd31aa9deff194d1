/*
 * Holds one city as its id, name, the id of its province and the list of operators serving it, all
 * set and read through plain accessors.
 */
package com.ixtetro.tv.entity;

import java.util.List;

/**
 * A city of the TV guide with its operators.
 */
public class City {

    private int city_id;
    private String city_name;
    /**
     * Points back to the province, while Province holds its own cities list; the link runs both
     * ways and neither side keeps it matched.
     */
    private int province_id;
    /**
     * Stored and returned as the same list, with no copy.
     */
    private List<EpgProvider2> providers;

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public List<EpgProvider2> getProviders() {
        return providers;
    }

    public void setProviders(List<EpgProvider2> providers) {
        this.providers = providers;
    }
}
