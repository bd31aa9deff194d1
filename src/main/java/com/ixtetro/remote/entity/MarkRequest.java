/*
 * Bundles one match query for the server: the appliance type, the brand id and the marks, each a
 * key type paired with the signature of the code tried for it.
 */
package com.ixtetro.remote.entity;

import java.util.List;

/**
 * Asks the server for the remotes whose keys carry the given marks.
 */
public class MarkRequest {

    private int appliance_type;
    private long brand_id;
    /**
     * Null until setMarks is called.
     */
    private List<KeyMark> marks;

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

    public List<KeyMark> getMarks() {
        return marks;
    }

    public void setMarks(List<KeyMark> marks) {
        this.marks = marks;
    }
}
