/*
 * Holds one video from a Youku search answer: id, name, description, small_vertimgurl and the
 * actor names. Each value is kept as given and read back through plain getters and setters.
 */
package com.elnotra.video.youku.entity;

import java.util.List;

/**
 * A video of a Youku search answer.
 */
public class YouKuSearchVideoBean {

    private String videoid;
    private String videoname;
    private String videodescription;
    private String small_vertimgurl;
    /**
     * Null until setVideoactors is called. The getter returns the stored list itself, so a caller
     * that changes it changes this bean.
     */
    private List<String> videoactors;

    public YouKuSearchVideoBean() {
    }

    public String getVideoid() {
        return videoid;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public String getVideoname() {
        return videoname;
    }

    public void setVideoname(String videoname) {
        this.videoname = videoname;
    }

    public String getVideodescription() {
        return videodescription;
    }

    public void setVideodescription(String videodescription) {
        this.videodescription = videodescription;
    }

    public String getSmall_vertimgurl() {
        return small_vertimgurl;
    }

    public void setSmall_vertimgurl(String small_vertimgurl) {
        this.small_vertimgurl = small_vertimgurl;
    }

    public List<String> getVideoactors() {
        return videoactors;
    }

    public void setVideoactors(List<String> videoactors) {
        this.videoactors = videoactors;
    }
}
