/*
 * Holds one show from a list answer as plain fields, set and read through getters and setters with
 * no checks or conversion; YouKuVideoListBean keeps these in its results list.
 */
package com.elnotra.video.youku.entity;

/**
 * A show of a Youku list answer. duration is "minutes:seconds"; completed is 1 for a finished show.
 */
public class YouKuVideoBean {

    private String showid;
    private String showname;
    private String vid;
    /**
     * Left unset, it stays 0, the same value as an unfinished show.
     */
    private int completed;
    private int total;
    /**
     * Kept as text and never parsed here; a caller needing seconds splits at the colon, so "3:05"
     * gives 3 × 60 + 5 = 185.
     */
    private String duration;
    private String imgv_big;
    private String imgv_middle;
    private String middle_stripe;

    public YouKuVideoBean() {
    }

    public String getShowid() {
        return showid;
    }

    public void setShowid(String showid) {
        this.showid = showid;
    }

    public String getShowname() {
        return showname;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Stores the string as given, so null or a value without a colon passes unchecked.
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getImgv_big() {
        return imgv_big;
    }

    public void setImgv_big(String imgv_big) {
        this.imgv_big = imgv_big;
    }

    public String getImgv_middle() {
        return imgv_middle;
    }

    public void setImgv_middle(String imgv_middle) {
        this.imgv_middle = imgv_middle;
    }

    public String getMiddle_stripe() {
        return middle_stripe;
    }

    public void setMiddle_stripe(String middle_stripe) {
        this.middle_stripe = middle_stripe;
    }
}
