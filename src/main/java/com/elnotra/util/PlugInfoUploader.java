/*
 * Builds a PlugWifiInfo record for a Wi-Fi plug from the plug's MAC, the given SSID and password,
 * the BSSID of the network the phone is on, and the user's stored province and city.
 * uploadPlugInfo builds that record and hands it to upload.
 */
package com.elnotra.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ixtetro.icontrol.entity.LocationInfo;
import com.ixtetro.wifi.plug.PlugWifiInfo;
import com.ixtetro.wifi.plug.WifiPlug;

public class PlugInfoUploader {

    private static final String TAG = "PlugInfoUploader";


    private Context context;

    /**
     * The context is kept for the life of the object and read by every buildPlugInfo call, so a
     * null one is refused here rather than failing later.
     */
    public PlugInfoUploader(Context context) {
        if (context == null)
            throw new NullPointerException("context is null!");
        this.context = context;
    }

    public PlugWifiInfo buildPlugInfo(WifiPlug plug, String ssid, String pass) {
        if (plug == null)
            return null;
        PlugWifiInfo plugWifiInfo = new PlugWifiInfo();
        plugWifiInfo.setMac(plug.getMac());
        plugWifiInfo.setSsid(ssid);
        plugWifiInfo.setPass(pass);

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // This BSSID comes from the phone's current connection, not from the ssid argument, so the
        // two can describe different networks.
        String bssid = wifiManager.getConnectionInfo().getBSSID();

        plugWifiInfo.setBssid(bssid);

        LocationInfo locationInfo = UserDataManager.getLocation(context);
        // Location is optional, and without it province and city are left unset on the record.
        if (locationInfo != null) {
            plugWifiInfo.setProvince(locationInfo.getProvince());
            plugWifiInfo.setCity(locationInfo.getCity());
        }

        return plugWifiInfo;
    }


    public void uploadPlugInfo(WifiPlug plug, String ssid, String pass) {
        final PlugWifiInfo plugWifiInfo = buildPlugInfo(plug, ssid, pass);
        // buildPlugInfo returns null only for a null plug, so a missing plug sends nothing to
        // upload.
        if (plugWifiInfo == null)
            return;

        upload(plugWifiInfo);
    }

    // 上传未实现
    public void upload(final PlugWifiInfo plugWifiInfo) {
    }
}
