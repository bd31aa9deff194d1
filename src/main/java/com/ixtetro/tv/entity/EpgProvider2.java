package com.ixtetro.tv.entity;

/**
 * A TV operator; a custom one is typed in by the user.
 */
public class EpgProvider2 {

    private int id;
    private String name;
    private boolean custom;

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

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }
}
