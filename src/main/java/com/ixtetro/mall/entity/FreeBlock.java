/*
 * Plain data holder for one free-page block: id, type, a target page with its parameters, icon
 * text, a banner and a join count. Each field has a getter and setter. Nothing here checks the
 * type against the two values the class comment names.
 */
package com.ixtetro.mall.entity;

/**
 * Block of the free page sent by the server. Type 1 shows only in free mode, type 2 only outside it.
 */
public class FreeBlock {

    private int id;
    /**
     * A plain int rather than an enum, so any value other than 1 or 2 is kept unchanged; this
     * class does not decide what such a block shows.
     */
    private int type;
    private String page;
    /**
     * The parameters for page are kept as one raw string; this class does not parse them.
     */
    private String page_params;
    private String textIcon;
    private String banner;
    private int join_count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getPage_params() {
        return page_params;
    }

    public void setPage_params(String page_params) {
        this.page_params = page_params;
    }

    public String getTextIcon() {
        return textIcon;
    }

    public void setTextIcon(String textIcon) {
        this.textIcon = textIcon;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public int getJoin_count() {
        return join_count;
    }

    public void setJoin_count(int join_count) {
        this.join_count = join_count;
    }
}
