package com.ixtetro.icontrol.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;

import com.elnotra.app.IControlApplication;

/**
 * Facts about the phone (SDK level, model, network) and small system actions (vibrate, key
 * click, radios).
 */
public class SystemUtils {

    private static final String TAG = "SystemUtils";

    /** Length of the vibration for a key press, in milliseconds. */
    private static final long VIBRATE_MILLIS = 50;

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    /**
     * Manufacturer and model, e.g. "Google Pixel 7".
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Manufacturer, model and Android version in one line, for logs.
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (SDK " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * Screen density in dots per inch.
     */
    public static int getScreenDensity() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    /**
     * True when there is an active network that is connected or connecting.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    /**
     * The online features (server fetches) are supported while a network is connected.
     */
    public static boolean isSupported() {
        return isNetworkConnected();
    }

    /**
     * The system serial number can be read only before Android 8 and only when the build
     * reports one.
     */
    @SuppressWarnings("deprecation")
    public static boolean isSerialSupported() {
        return Build.VERSION.SDK_INT < 26 && Build.SERIAL != null && !Build.UNKNOWN.equals(Build.SERIAL);
    }

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VIBRATE_MILLIS);
        }
    }

    /**
     * Plays the system key click.
     */
    public static void playKeyFeedback(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }

    /**
     * Short vibration to confirm that a video was sent to the box.
     */
    public static void notifyVideoPlay(Context context) {
        vibrate(context);
    }

    public static void openWifi(Context context) {
        setWifiEnabled(context, true);
    }

    public static void closeWifi(Context context) {
        setWifiEnabled(context, false);
    }

    /**
     * Apps cannot switch mobile data themselves, so the system's mobile network settings are
     * opened for the user to do it.
     */
    public static void setGsmEnabled(Context context, boolean enabled) {
        Logger.d(TAG, "setGsmEnabled......enabled = " + enabled);
        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e(TAG, "setGsmEnabled......no settings page: " + e);
        }
    }

    @SuppressWarnings("deprecation")
    private static void setWifiEnabled(Context context, boolean enabled) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(enabled);
        }
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) IControlApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
