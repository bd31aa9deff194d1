/*
 * Carries one Youku search answer: the status, the total video count and the list of videos, each
 * set through its setter and read back unchanged.
 */
package com.elnotra.video.youku.entity;

import java.util.List;

/**
 * A Youku search answer; status is "success" when it worked.
 */
public class YouKuSearchListBean {

    private String status;
    private int videototalcount;
    /**
     * Null until setVideoinfos is called. The list given is kept as it is, not copied.
     */
    private List<YouKuSearchVideoBean> videoinfos;

    public YouKuSearchListBean() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getVideototalcount() {
        return videototalcount;
    }

    public void setVideototalcount(int videototalcount) {
        this.videototalcount = videototalcount;
    }

    public List<YouKuSearchVideoBean> getVideoinfos() {
        return videoinfos;
    }

    public void setVideoinfos(List<YouKuSearchVideoBean> videoinfos) {
        this.videoinfos = videoinfos;
    }
}
