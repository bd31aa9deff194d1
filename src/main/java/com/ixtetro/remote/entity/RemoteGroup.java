/*
 * Holds a number, a name and an ordered list of remotes; Scene extends it with a picture and a
 * list of remote ids.
 */
package com.ixtetro.remote.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A numbered group of remotes, such as a room.
 */
public class RemoteGroup {

    private int no;
    private String name;
    private List<Remote> remotes;

    public RemoteGroup() {
        // Starts with an empty list, so getRemotes returns non-null until setRemotes replaces it,
        // possibly with null.
        remotes = new ArrayList<Remote>();
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Remote> getRemotes() {
        return remotes;
    }

    public void setRemotes(List<Remote> remotes) {
        this.remotes = remotes;
    }
}
