/*
 * Plain bean of six strings describing the Wi-Fi setup that goes with a plug, each stored and
 * returned unchanged by its getter and setter.
 */
package com.ixtetro.wifi.plug;

/**
 * The Wi-Fi network a plug was set up on, sent with the details of the plug.
 */
public class PlugWifiInfo {

    private String ssid;
    private String bssid;
    /**
     * The network password, kept as given, with no encoding here.
     */
    private String pass;
    private String mac;
    private String province;
    private String city;

    /**
     * The empty constructor lets JSON binding create the object and then fill it through the
     * setters.
     */
    public PlugWifiInfo() {
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
