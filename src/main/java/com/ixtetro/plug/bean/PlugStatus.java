package com.ixtetro.plug.bean;

/**
 * A step of setting up the IR learning of a plug: its index (0, 1, 2) and the text to show.
 */
public class PlugStatus {

    private int index;
    private String statusText;

    public PlugStatus() {
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
}
