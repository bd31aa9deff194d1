package com.ixtetro.tv.entity;

import java.util.Date;

/**
 * One programme of a channel: pn its name, pt its start, et its end, pp the picture, stype the
 * kind of show and tvshow the show it belongs to.
 */
public class Forenotice {

    private int id;
    private int channel_id;
    private String pn;
    private Date pt;
    private Date et;
    private String pp;
    private String stype;
    private TvShow tvshow;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public Date getPt() {
        return pt;
    }

    public void setPt(Date pt) {
        this.pt = pt;
    }

    public Date getEt() {
        return et;
    }

    public void setEt(Date et) {
        this.et = et;
    }

    public String getPp() {
        return pp;
    }

    public void setPp(String pp) {
        this.pp = pp;
    }

    public String getStype() {
        return stype;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public TvShow getTvshow() {
        return tvshow;
    }

    public void setTvshow(TvShow tvshow) {
        this.tvshow = tvshow;
    }
}
