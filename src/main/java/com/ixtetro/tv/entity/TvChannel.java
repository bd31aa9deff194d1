/*
 * Holds a channel as a plain id and name pair.
 */
package com.ixtetro.tv.entity;

/**
 * A TV channel.
 */
public class TvChannel {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
