package com.elnotra.tuzi.entity;

import java.util.ArrayList;

/**
 * The video categories of a site, read from the bundled category file.
 */
public class TuziVideoBigCategoryBean {

    private ArrayList<TuziVideoBigCategoryDataBean> data;

    public TuziVideoBigCategoryBean() {
    }

    public ArrayList<TuziVideoBigCategoryDataBean> getData() {
        return data;
    }

    public void setData(ArrayList<TuziVideoBigCategoryDataBean> data) {
        this.data = data;
    }
}
