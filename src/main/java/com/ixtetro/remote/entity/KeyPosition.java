package com.ixtetro.remote.entity;

import java.io.Serializable;

/**
 * Where a key sits on a remote layout for one screen orientation.
 */
public class KeyPosition implements Serializable {

    private long key_id;
    private int orientation;

    public long getKey_id() {
        return key_id;
    }

    public void setKey_id(long key_id) {
        this.key_id = key_id;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
