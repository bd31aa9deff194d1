package com.ixtetro.wifi.plug;

import com.alibaba.fastjson.JSON;
import com.ixtetro.plug.bean.PlugInfo;
import com.ixtetro.plug.bean.SensorData;

import java.util.Date;
import java.util.List;

/**
 * A Wi-Fi plug or gateway the user has added. Beside what PlugInfo holds it keeps the network
 * details (ip, the Wi-Fi it is on), its firmware version, state (1 answered, 0 not) and
 * the flags of what was sent to the server.
 */
public class WifiPlug extends PlugInfo {

    private String ip;
    private String sn;
    private String version;
    private int state;
    private String ssid;
    private String wifissid;
    private String remote_id;
    private int category;
    private int power;
    private int usb;
    private int wifi;
    private String wifipassword;
    private boolean net;
    private boolean setDefaultInfaredDevice;
    private boolean upload;
    private boolean nameUploaded;
    private boolean syncFromUbangSuccess;
    private Date upgradeTime;
    private List<SensorData> sensorDatas;

    public WifiPlug() {
    }

    /**
     * A plug made from what a search or connect reported: token, name, type, sub-type and group.
     */
    public WifiPlug(PlugInfo info) {
        setToken(info.getToken());
        setName(info.getName());
        setDevice_type(info.getDevice_type());
        setSub_type(info.getSub_type());
        setGroup(info.getGroup());
        setMac(info.getMac());
        if (info instanceof WifiPlug) {
            setSsid(((WifiPlug) info).getSsid());
            setCategory(((WifiPlug) info).getCategory());
        }
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getWifissid() {
        return wifissid;
    }

    public void setWifissid(String wifissid) {
        this.wifissid = wifissid;
    }

    public String getRemote_id() {
        return remote_id;
    }

    public void setRemote_id(String remote_id) {
        this.remote_id = remote_id;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getUsb() {
        return usb;
    }

    public void setUsb(int usb) {
        this.usb = usb;
    }

    public int getWifi() {
        return wifi;
    }

    public void setWifi(int wifi) {
        this.wifi = wifi;
    }

    public String getWifipassword() {
        return wifipassword;
    }

    public void setWifipassword(String wifipassword) {
        this.wifipassword = wifipassword;
    }

    /**
     * Whether the plug was set up on a network and reports its details when connected.
     */
    public boolean isNet() {
        return net;
    }

    public void setNet(boolean net) {
        this.net = net;
    }

    /**
     * Whether the plug is the default IR output.
     */
    public boolean isSetDefaultInfaredDevice() {
        return setDefaultInfaredDevice;
    }

    public void setSetDefaultInfaredDevice(boolean setDefaultInfaredDevice) {
        this.setDefaultInfaredDevice = setDefaultInfaredDevice;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public boolean isNameUploaded() {
        return nameUploaded;
    }

    public void setNameUploaded(boolean nameUploaded) {
        this.nameUploaded = nameUploaded;
    }

    public boolean isSyncFromUbangSuccess() {
        return syncFromUbangSuccess;
    }

    public void setSyncFromUbangSuccess(boolean syncFromUbangSuccess) {
        this.syncFromUbangSuccess = syncFromUbangSuccess;
    }

    public Date getUpgradeTime() {
        return upgradeTime;
    }

    public void setUpgradeTime(Date upgradeTime) {
        this.upgradeTime = upgradeTime;
    }

    public List<SensorData> getSensorDatas() {
        return sensorDatas;
    }

    public void setSensorDatas(List<SensorData> sensorDatas) {
        this.sensorDatas = sensorDatas;
    }

    /**
     * A copy of the plug as a WifiPlug, so changes to it do not touch the one it came from.
     */
    public static WifiPlug fromOtherWifiPlug(PlugInfo other) {
        return JSON.parseObject(JSON.toJSONString(other), WifiPlug.class);
    }
}
