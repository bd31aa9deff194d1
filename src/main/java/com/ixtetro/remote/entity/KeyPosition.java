package com.ixtetro.remote.entity;

import java.io.Serializable;

/**
 * Where a key sits on a remote layout for one screen orientation: its top-left grid cell (row,
 * column) and its size in cells (width, height). ScreenUtil gives the size of a cell.
 */
public class KeyPosition implements Serializable {

    private long key_id;
    private int orientation;
    private int row;
    private int column;
    private int width;
    private int height;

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

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
