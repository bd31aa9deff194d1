package com.elnotra.video.youku.entity;

import java.util.List;

/**
 * A Youku show list answer; status is "success" when it worked. pg is the page, pz the page size.
 */
public class YouKuVideoListBean {

    private String status;
    private int total;
    private int pg;
    private int pz;
    private List<YouKuVideoBean> results;

    public YouKuVideoListBean() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPg() {
        return pg;
    }

    public void setPg(int pg) {
        this.pg = pg;
    }

    public int getPz() {
        return pz;
    }

    public void setPz(int pz) {
        this.pz = pz;
    }

    public List<YouKuVideoBean> getResults() {
        return results;
    }

    public void setResults(List<YouKuVideoBean> results) {
        this.results = results;
    }
}
