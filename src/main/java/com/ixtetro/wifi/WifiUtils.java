package com.ixtetro.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.elnotra.app.IControlApplication;

/**
 * The Wi-Fi network the phone is on.
 */
public class WifiUtils {

    /**
     * The name (SSID) of the Wi-Fi network the phone is on, without quotes; "" when it is on none
     * or the name is hidden from the app. The context may be null (a fragment not attached yet).
     */
    public static String getSsid(Context context) {
        Context app = context == null ? IControlApplication.getAppContext() : context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        String ssid = info.getSSID();
        if (WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Whether the phone is on the Wi-Fi network of this name.
     */
    public static boolean isLocalSsid(String ssid) {
        if (ssid == null || ssid.isEmpty()) {
            return false;
        }
        return ssid.equals(getSsid(IControlApplication.getAppContext()));
    }

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) IControlApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
