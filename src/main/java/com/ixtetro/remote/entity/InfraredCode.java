package com.ixtetro.remote.entity;

import java.io.Serializable;

/**
 * One IR code of a key. data is the raw signal, freq its carrier frequency; func and mark tell an
 * air-conditioner code's function value and its temperature or level; ir_mark is the signature
 * used when matching remotes.
 */
public class InfraredCode implements Serializable {

    private long id;
    private long key_id;
    private int key_type;
    private byte[] data;
    private int freq;
    private int func;
    private int mark;
    private int ir_mark;
    private int quality;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getKey_id() {
        return key_id;
    }

    public void setKey_id(long key_id) {
        this.key_id = key_id;
    }

    public int getKey_type() {
        return key_type;
    }

    public void setKey_type(int key_type) {
        this.key_type = key_type;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public int getFunc() {
        return func;
    }

    public void setFunc(int func) {
        this.func = func;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public int getIr_mark() {
        return ir_mark;
    }

    public void setIr_mark(int ir_mark) {
        this.ir_mark = ir_mark;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }
}
