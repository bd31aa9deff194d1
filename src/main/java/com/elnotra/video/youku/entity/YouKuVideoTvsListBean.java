package com.elnotra.video.youku.entity;

import java.util.List;

/**
 * A Youku episode list answer; status is "success" when it worked. pz is the page size.
 */
public class YouKuVideoTvsListBean {

    private String status;
    private int pz;
    private List<YouKuVideoTvBean> results;

    public YouKuVideoTvsListBean() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPz() {
        return pz;
    }

    public void setPz(int pz) {
        this.pz = pz;
    }

    public List<YouKuVideoTvBean> getResults() {
        return results;
    }

    public void setResults(List<YouKuVideoTvBean> results) {
        this.results = results;
    }
}
