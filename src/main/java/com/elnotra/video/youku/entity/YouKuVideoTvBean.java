/*
 * Holds one episode of an episode list answer as plain fields, set and read through getters and
 * setters with no checks.
 */
package com.elnotra.video.youku.entity;

/**
 * An episode of a Youku episode list answer; duration in seconds.
 */
public class YouKuVideoTvBean {

    private String videoid;
    private String title;
    /**
     * An int, so it reads as 0 when never set.
     */
    private int show_videostage;
    private String img;
    /**
     * A double, so fractional seconds survive: 125.5 is 2 minutes 5.5 seconds, unlike the
     * "minutes:seconds" text that YouKuVideoBean keeps.
     */
    private double duration;

    public YouKuVideoTvBean() {
    }

    public String getVideoid() {
        return videoid;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getShow_videostage() {
        return show_videostage;
    }

    public void setShow_videostage(int show_videostage) {
        this.show_videostage = show_videostage;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }
}
