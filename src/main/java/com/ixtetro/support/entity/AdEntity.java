package com.ixtetro.support.entity;

/**
 * An ad tile of the Mine page: an icon name or image URL, a title and a link.
 */
public class AdEntity {

    private String name;
    private String img;
    private String link;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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
