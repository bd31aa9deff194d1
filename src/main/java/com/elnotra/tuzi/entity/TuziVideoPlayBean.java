/*
 * Holds one play request for a single episode as plain text fields, built through a no-argument
 * constructor and a setter per field; nothing is checked or defaulted, so any field left unset
 * stays null.
 */
package com.elnotra.tuzi.entity;

/**
 * The play request sent to the TV box for one episode.
 */
public class TuziVideoPlayBean {

    private String vid;
    private String name;
    private String cate;
    private String pic;
    /**
     * Score and play time are strings too, so whoever sets them formats the numbers first.
     */
    private String score;
    private String playType;
    private String playtime;
    private String sonid;
    private String tvid;
    /**
     * Its accessors are getVType and setVType, so by JavaBeans naming the property is VType, not
     * vType; tools that map by accessor use that name.
     */
    private String vType;

    public TuziVideoPlayBean() {
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getPlayType() {
        return playType;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public String getPlaytime() {
        return playtime;
    }

    public void setPlaytime(String playtime) {
        this.playtime = playtime;
    }

    public String getSonid() {
        return sonid;
    }

    public void setSonid(String sonid) {
        this.sonid = sonid;
    }

    public String getTvid() {
        return tvid;
    }

    public void setTvid(String tvid) {
        this.tvid = tvid;
    }

    public String getVType() {
        return vType;
    }

    public void setVType(String vType) {
        this.vType = vType;
    }
}
