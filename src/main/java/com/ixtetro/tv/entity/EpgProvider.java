/*
 * Ties an operator id to one remote, known by a string id and a display name; it holds values
 * only.
 */
package com.ixtetro.tv.entity;

/**
 * The remote of a set-top box that an operator hands out.
 */
public class EpgProvider {

    private int provider_id;
    /**
     * A String, the same type ChannelConfig uses for its remote_id.
     */
    private String remote_id;
    private String remote_name;

    public int getProvider_id() {
        return provider_id;
    }

    public void setProvider_id(int provider_id) {
        this.provider_id = provider_id;
    }

    public String getRemote_id() {
        return remote_id;
    }

    public void setRemote_id(String remote_id) {
        this.remote_id = remote_id;
    }

    public String getRemote_name() {
        return remote_name;
    }

    public void setRemote_name(String remote_name) {
        this.remote_name = remote_name;
    }
}
