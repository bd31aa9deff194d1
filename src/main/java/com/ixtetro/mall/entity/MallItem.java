package com.ixtetro.mall.entity;

/**
 * Mall link of a shop; type 1 opens the link.
 */
public class MallItem {

    private int type;
    private String link;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
