package com.ixtetro.remote.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of an exact match, sent with every match query: the appliance type and brand, the
 * key type to test next, the marks of the keys the user confirmed (okMarks) and rejected
 * (wrongMarks), and the key types that could not be tested (failedKeys).
 */
public class MatchTask implements Cloneable {

    private int appliance_type;
    private long brand_id;
    private int lang;
    private int next_key;
    private List<KeyMark> okMarks;
    private List<KeyMark> wrongMarks;
    private List<Integer> failedKeys;

    public int getAppliance_type() {
        return appliance_type;
    }

    public void setAppliance_type(int appliance_type) {
        this.appliance_type = appliance_type;
    }

    public long getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(long brand_id) {
        this.brand_id = brand_id;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public int getNext_key() {
        return next_key;
    }

    public void setNext_key(int next_key) {
        this.next_key = next_key;
    }

    public List<KeyMark> getOkMarks() {
        return okMarks;
    }

    public void setOkMarks(List<KeyMark> okMarks) {
        this.okMarks = okMarks;
    }

    public List<KeyMark> getWrongMarks() {
        return wrongMarks;
    }

    public void setWrongMarks(List<KeyMark> wrongMarks) {
        this.wrongMarks = wrongMarks;
    }

    public List<Integer> getFailedKeys() {
        return failedKeys;
    }

    public void setFailedKeys(List<Integer> failedKeys) {
        this.failedKeys = failedKeys;
    }

    /**
     * Records that the key's code worked. A key without IR codes is ignored.
     */
    public void addOKKey(RemoteKey key) {
        KeyMark mark = toMark(key);
        if (mark == null) {
            return;
        }
        if (okMarks == null) {
            okMarks = new ArrayList<KeyMark>();
        }
        okMarks.add(mark);
    }

    /**
     * Records that the key's code did not work. A null key or one without IR codes is ignored.
     */
    public void addWrongKey(RemoteKey key) {
        KeyMark mark = toMark(key);
        if (mark == null) {
            return;
        }
        if (wrongMarks == null) {
            wrongMarks = new ArrayList<KeyMark>();
        }
        wrongMarks.add(mark);
    }

    /**
     * Records that a key type could not be tested: the key's type, or the next key when there is
     * no key.
     */
    public void addFailedKey(RemoteKey key) {
        addFailedKeyType(key != null ? key.getType() : next_key);
    }

    /**
     * Skips the key type that was to be tested next.
     */
    public void skipCurrentKey() {
        addFailedKeyType(next_key);
    }

    private void addFailedKeyType(int type) {
        if (failedKeys == null) {
            failedKeys = new ArrayList<Integer>();
        }
        if (!failedKeys.contains(type)) {
            failedKeys.add(type);
        }
    }

    private static KeyMark toMark(RemoteKey key) {
        if (key == null || key.getInfrareds() == null || key.getInfrareds().isEmpty()) {
            return null;
        }
        KeyMark mark = new KeyMark();
        mark.setKey_type(key.getType());
        mark.setMark(key.getInfrareds().get(0).getIr_mark());
        return mark;
    }

    /**
     * A copy whose lists can be changed without touching this task.
     */
    @Override
    public MatchTask clone() {
        try {
            MatchTask task = (MatchTask) super.clone();
            task.okMarks = okMarks == null ? null : new ArrayList<KeyMark>(okMarks);
            task.wrongMarks = wrongMarks == null ? null : new ArrayList<KeyMark>(wrongMarks);
            task.failedKeys = failedKeys == null ? null : new ArrayList<Integer>(failedKeys);
            return task;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
