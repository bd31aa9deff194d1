package com.ixtetro.plug.bean;

/**
 * The newest firmware of a plug: version number, download address and release notes.
 */
public class PlugFirmwareInfo {

    private int version;
    private String url;
    private String log;

    public PlugFirmwareInfo() {
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
