/*
 * Bean holding a district's numeric id and name, filled from the server's area lists; it has only
 * accessors.
 */
package com.ixtetro.client.bean;

/**
 * A district of a city.
 */
public class Area {

    private int areaID;
    private String area;

    public int getAreaID() {
        return areaID;
    }

    public void setAreaID(int areaID) {
        this.areaID = areaID;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
