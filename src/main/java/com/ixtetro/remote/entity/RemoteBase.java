package com.ixtetro.remote.entity;

/**
 * Common base of what a room shows as its current remote: an IR remote ({@link Remote}) or a
 * Wi-Fi device ({@link com.ixtetro.icontrol.baseremote.BaseRemote}). The category tells the page type:
 * 0 new IR, 1 Wi-Fi device, 3 EPG or normal IR.
 */
public class RemoteBase {

    private String id;
    private String name;
    private int category;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
