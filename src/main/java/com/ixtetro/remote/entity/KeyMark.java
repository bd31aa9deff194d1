package com.ixtetro.remote.entity;

/**
 * A key type with the IR signature (ir_mark) of the code that was tried for it.
 */
public class KeyMark {

    private int key_type;
    private int mark;

    public int getKey_type() {
        return key_type;
    }

    public void setKey_type(int key_type) {
        this.key_type = key_type;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }
}
