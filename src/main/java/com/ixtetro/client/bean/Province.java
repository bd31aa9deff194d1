/*
 * Bean for one entry of the server's province list: its id, its name in pname, and type. The type
 * decides whether a caller asks for the province's cities or for its districts directly.
 */
package com.ixtetro.client.bean;

/**
 * A province; type 0 has cities, any other type has districts directly.
 */
public class Province {

    private int provinceID;
    private String pname;
    private int type;

    public int getProvinceID() {
        return provinceID;
    }

    public void setProvinceID(int provinceID) {
        this.provinceID = provinceID;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
