/*
 * Describes one episode with every field kept as text, filled through a no-argument constructor
 * and setters.
 */
package com.elnotra.tuzi.entity;

/**
 * One episode. num is its number as text, e.g. "12"; mins its length.
 */
public class TuziVideoTvsItemBean {

    private String id;
    private String name;
    /**
     * Being text, episode numbers sort as strings unless parsed: "10" comes before "9".
     */
    private String num;
    private String cover;
    private String mins;
    /**
     * Text here, while TuziVideoItemBean keeps its source as an int VideoSource value, so the two
     * cannot be compared directly.
     */
    private String source;

    public TuziVideoTvsItemBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getMins() {
        return mins;
    }

    public void setMins(String mins) {
        this.mins = mins;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
