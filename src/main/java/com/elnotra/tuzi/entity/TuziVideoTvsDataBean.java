/*
 * Holds the episode list of one answer plus its page size, which stays text as sent.
 */
package com.elnotra.tuzi.entity;

import java.util.List;

/**
 * The episodes of a series.
 */
public class TuziVideoTvsDataBean {

    /**
     * Null when the parsed answer carried no list; check before iterating.
     */
    private List<TuziVideoTvsItemBean> list;
    private String pageSize;

    public TuziVideoTvsDataBean() {
    }

    public List<TuziVideoTvsItemBean> getList() {
        return list;
    }

    public void setList(List<TuziVideoTvsItemBean> list) {
        this.list = list;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
