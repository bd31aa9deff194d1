/*
 * Carries one video as listed by a source, with a no-argument constructor and a getter and setter
 * per field so it can be filled field by field. TuziVideosCacherManager writes it to JSON with
 * fastjson inside a TuziVideoTvControlCacher, so renaming an accessor changes the stored JSON key.
 */
package com.elnotra.tuzi.entity;

/**
 * A video (film or series). videoSource holds the VideoSource value of the site it comes from;
 * isend is "1" for a finished series; tnum is the episode count and unum the episodes out so far.
 */
public class TuziVideoItemBean {

    private String vid;
    /**
     * Kept as the int value of a VideoSource rather than the enum; VideoSource.getByValue maps it
     * back and returns null for a number no source has, such as 3.
     */
    private int videoSource;
    private String name;
    private String cover;
    private String category;
    /**
     * Text, not a boolean, so test it by comparing the string with "1"; any other value, null
     * included, means the series is not finished.
     */
    private String isend;
    private String starring;
    /**
     * Both counts stay text as received; TuziVideoClient treats a count that is not a number as
     * taking every episode.
     */
    private String tnum;
    private String unum;
    private String desc;
    private String mins;
    private String youkuvid;

    public TuziVideoItemBean() {
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getVideoSource() {
        return videoSource;
    }

    public void setVideoSource(int videoSource) {
        this.videoSource = videoSource;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getIsend() {
        return isend;
    }

    public void setIsend(String isend) {
        this.isend = isend;
    }

    public String getStarring() {
        return starring;
    }

    public void setStarring(String starring) {
        this.starring = starring;
    }

    public String getTnum() {
        return tnum;
    }

    public void setTnum(String tnum) {
        this.tnum = tnum;
    }

    public String getUnum() {
        return unum;
    }

    public void setUnum(String unum) {
        this.unum = unum;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMins() {
        return mins;
    }

    public void setMins(String mins) {
        this.mins = mins;
    }

    public String getYoukuvid() {
        return youkuvid;
    }

    public void setYoukuvid(String youkuvid) {
        this.youkuvid = youkuvid;
    }
}
