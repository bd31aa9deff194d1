package com.ixtetro.mall.entity;

/**
 * App store the free blocks open; the installed store with the lowest priority wins.
 */
public class AppStore {

    private String name;
    private String pkg;
    private int priority;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
