/*
 * Holds one video category as plain fields with getters, setters and a no-argument constructor,
 * the shape a bean-style JSON mapper fills field by field. It has no logic of its own; the site
 * code and the app's code are stored side by side, and a caller chooses which one to send.
 */
package com.elnotra.tuzi.entity;

import java.util.ArrayList;

/**
 * A category: its name, the site's request code and the app's own code (tiqiaacate), with its tags.
 */
public class TuziVideoBigCategoryDataBean {

    private String name;
    private String category;
    private String tiqiaacate;
    /**
     * Every tag carries the same three values as its category: a name, the site's code and the
     * app's code.
     */
    private ArrayList<TuziVideoBigCategoryTagsBean> tags;

    public TuziVideoBigCategoryDataBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTiqiaacate() {
        return tiqiaacate;
    }

    public void setTiqiaacate(String tiqiaacate) {
        this.tiqiaacate = tiqiaacate;
    }

    public ArrayList<TuziVideoBigCategoryTagsBean> getTags() {
        return tags;
    }

    public void setTags(ArrayList<TuziVideoBigCategoryTagsBean> tags) {
        this.tags = tags;
    }
}
