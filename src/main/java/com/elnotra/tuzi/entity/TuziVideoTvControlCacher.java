/*
 * Bundles what is needed to redraw a TV box's page: the episode list, the positions, the play time
 * and the video. TuziVideosCacherManager.saveTvControlCacher stores the whole object as one JSON
 * string per device id, so each save replaces the one before.
 */
package com.elnotra.tuzi.entity;

import java.util.Date;
import java.util.List;

/**
 * The episode last played on a TV box, kept to show it again on the box's page.
 */
public class TuziVideoTvControlCacher {

    /**
     * Stored in full with every save, so the saved text grows with the number of episodes.
     */
    private List<TuziVideoTvsItemBean> list;
    private int position;
    private String tvposition;
    private Date playtime;
    private TuziVideoItemBean videobean;

    public TuziVideoTvControlCacher() {
    }

    public List<TuziVideoTvsItemBean> getList() {
        return list;
    }

    public void setList(List<TuziVideoTvsItemBean> list) {
        this.list = list;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTvposition() {
        return tvposition;
    }

    public void setTvposition(String tvposition) {
        this.tvposition = tvposition;
    }

    public Date getPlaytime() {
        return playtime;
    }

    public void setPlaytime(Date playtime) {
        this.playtime = playtime;
    }

    public TuziVideoItemBean getVideobean() {
        return videobean;
    }

    public void setVideobean(TuziVideoItemBean videobean) {
        this.videobean = videobean;
    }
}
