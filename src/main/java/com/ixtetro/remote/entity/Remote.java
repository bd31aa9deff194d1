/*
 * Describes one IR remote as a mutable bean that takes its string id, name and category from
 * RemoteBase. Some linked objects are held both by id and by value (brand_id with brand, author_id
 * with author), and each setter stores only its own side, so nothing keeps a pair in step. clone
 * copies the remote and its key list but shares every object the remote refers to.
 */
package com.ixtetro.remote.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An IR remote: its brand and model, the appliance type, the keys with their IR codes and the
 * statistics the server keeps for it (downloads, flowers and eggs).
 */
public class Remote extends RemoteBase implements Cloneable {

    /**
     * Kept apart from the category inherited from RemoteBase, and neither setter changes the
     * other.
     */
    private int type;
    private int sub_type;
    private String type_name;
    private long brand_id;
    private Brand brand;
    private String model;
    private long author_id;
    private UserInfo author;
    private long modifier_id;
    private int layout_id;
    /**
     * The server's statistics of downloads, flowers and eggs; the setters accept any int, negative
     * ones included.
     */
    private int download_count;
    private int up_count;
    private int down_count;
    private int nice;
    private int completeness;
    private String remarks;
    private boolean uei;
    private int ctr_source_type;
    private boolean uploaded;
    private Date create_time;
    private Date modified_time;
    private int dpi;
    private int lang;
    /**
     * May be null, and clone keeps a null list as null.
     */
    private List<RemoteKey> keys;

    /**
     * Copies the remote together with its keys, so the copy's key list can be changed without
     * touching this one. The keys themselves are shared.
     */
    @Override
    public Remote clone() {
        try {
            // Object.clone gives a field-by-field copy, so the brand, author, dates and strings
            // are shared with this remote.
            Remote r = (Remote) super.clone();
            if (keys != null) {
                // A new list over the same keys: adding or removing keys on the copy leaves this
                // remote alone, but editing a RemoteKey shows in both.
                r.keys = new ArrayList<RemoteKey>(keys);
            }
            return r;
        } catch (CloneNotSupportedException e) {
            // Cannot happen while Remote implements Cloneable, and wrapping it in an error lets
            // clone need no throws clause.
            throw new AssertionError(e);
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSub_type() {
        return sub_type;
    }

    public void setSub_type(int sub_type) {
        this.sub_type = sub_type;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public long getBrand_id() {
        return brand_id;
    }

    /**
     * Does not update brand, so a remote can hold the id of one brand and a Brand object of
     * another.
     */
    public void setBrand_id(long brand_id) {
        this.brand_id = brand_id;
    }

    public Brand getBrand() {
        return brand;
    }

    /**
     * Stores the reference as given, and brand_id is not derived from it.
     */
    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public long getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(long author_id) {
        this.author_id = author_id;
    }

    public UserInfo getAuthor() {
        return author;
    }

    public void setAuthor(UserInfo author) {
        this.author = author;
    }

    public long getModifier_id() {
        return modifier_id;
    }

    public void setModifier_id(long modifier_id) {
        this.modifier_id = modifier_id;
    }

    public int getLayout_id() {
        return layout_id;
    }

    public void setLayout_id(int layout_id) {
        this.layout_id = layout_id;
    }

    public int getDownload_count() {
        return download_count;
    }

    public void setDownload_count(int download_count) {
        this.download_count = download_count;
    }

    public int getUp_count() {
        return up_count;
    }

    public void setUp_count(int up_count) {
        this.up_count = up_count;
    }

    public int getDown_count() {
        return down_count;
    }

    public void setDown_count(int down_count) {
        this.down_count = down_count;
    }

    public int getNice() {
        return nice;
    }

    public void setNice(int nice) {
        this.nice = nice;
    }

    public int getCompleteness() {
        return completeness;
    }

    public void setCompleteness(int completeness) {
        this.completeness = completeness;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public boolean isUei() {
        return uei;
    }

    public void setUei(boolean uei) {
        this.uei = uei;
    }

    public int getCtr_source_type() {
        return ctr_source_type;
    }

    public void setCtr_source_type(int ctr_source_type) {
        this.ctr_source_type = ctr_source_type;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public Date getCreate_time() {
        return create_time;
    }

    /**
     * The Date is stored and shared as given, so changing that object later changes this remote's
     * time too.
     */
    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    public Date getModified_time() {
        return modified_time;
    }

    public void setModified_time(Date modified_time) {
        this.modified_time = modified_time;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public List<RemoteKey> getKeys() {
        return keys;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show in this remote.
     */
    public void setKeys(List<RemoteKey> keys) {
        this.keys = keys;
    }
}
