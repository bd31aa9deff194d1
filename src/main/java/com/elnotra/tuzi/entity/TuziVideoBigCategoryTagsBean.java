package com.elnotra.tuzi.entity;

/**
 * A tag of a category: its name, the site's request code and the app's own code (tiqiaatag).
 */
public class TuziVideoBigCategoryTagsBean {

    private String name;
    private String tag;
    private String tiqiaatag;

    public TuziVideoBigCategoryTagsBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTiqiaatag() {
        return tiqiaatag;
    }

    public void setTiqiaatag(String tiqiaatag) {
        this.tiqiaatag = tiqiaatag;
    }
}
