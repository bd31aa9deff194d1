package com.ixtetro.support.entity;

/**
 * One picture of a banner and the page it opens.
 */
public class BannerItem {

    private String img;
    private String link;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
