/*
 * Holds one page of a video list answer as plain fields with getters and setters, for a bean-style
 * JSON mapper to fill.
 */
package com.elnotra.tuzi.entity;

import java.util.List;

/**
 * One page of videos. The counts are carried as text, e.g. "2".
 */
public class TuziVideoDataBean {

    private List<TuziVideoItemBean> list;
    /**
     * Kept as text, so a caller that needs numbers parses them, for example Integer.parseInt on
     * "2", and must allow for null or non-numeric values.
     */
    private String total;
    private String pages;
    private String page;
    private String pageSize;

    public TuziVideoDataBean() {
    }

    public List<TuziVideoItemBean> getList() {
        return list;
    }

    public void setList(List<TuziVideoItemBean> list) {
        this.list = list;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getPages() {
        return pages;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
