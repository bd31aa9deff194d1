/*
 * Holds the page number and filters of one remote list query as plain fields with getters and
 * setters, and nothing here checks or defaults them.
 */
package com.ixtetro.remote.entity;

/**
 * Paging and filter of a remote list query.
 */
public class PageInfo {

    /**
     * Starts at 0 like every int and long field here, so any filter left unset stays 0 and the
     * keyword stays null.
     */
    private int page;
    private int appliance_type;
    private long brand_id;
    private int lang;
    private String keyword;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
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

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
