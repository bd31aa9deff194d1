/*
 * Every public method hands record one event text: a fixed name equal to the method's own name, or
 * a name plus " | " and a detail (a flag, a device kind or a remote id). record writes it as one
 * info line that ends with the calling context's class name. No state is kept between calls, so
 * the methods can be called in any order and from any thread.
 */
package com.elnotra.util;

import android.content.Context;
import android.util.Log;

import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteBase;

/**
 * Marks steps of the app's flows (matching, DIY, probes, ad tips) as usage events. This stands
 * where an analytics SDK's per-context event call would go: each event is recorded locally as a
 * log line (tag "AppStateUtil") and sent nowhere.
 */
public class AppStateUtil {

    private static final String TAG = "AppStateUtil";

    /**
     * Like each no-argument method below, this only passes its own name as the event, for example
     * "init | MainActivity".
     */
    public static void init(Context context) {
        record(context, "init");
    }

    public static void initAppState(Context context) {
        record(context, "initAppState");
    }

    public static void initState(Context context) {
        record(context, "initState");
    }

    public static void notifyStateChanged(Context context) {
        record(context, "notifyStateChanged");
    }

    public static void onAcLightSlrTypeSelected(Context context) {
        record(context, "onAcLightSlrTypeSelected");
    }

    public static void onBaseRemoteAd(Context context) {
        record(context, "onBaseRemoteAd");
    }

    public static void onMachineTypeChinese(Context context) {
        record(context, "onMachineTypeChinese");
    }

    public static void onMachineTypeOther(Context context) {
        record(context, "onMachineTypeOther");
    }

    public static void onNoIrTipChinese(Context context) {
        record(context, "onNoIrTipChinese");
    }

    public static void onNoIrTipOfflineChinese(Context context) {
        record(context, "onNoIrTipOfflineChinese");
    }

    public static void onNoIrTipOfflineOther(Context context) {
        record(context, "onNoIrTipOfflineOther");
    }

    public static void onNoIrTipOther(Context context) {
        record(context, "onNoIrTipOther");
    }

    public static void onOtherTypeSelected(Context context) {
        record(context, "onOtherTypeSelected");
    }

    public static void onRemoteUploaded(Context context) {
        record(context, "onRemoteUploaded");
    }

    public static void onWifiPlugFound(Context context) {
        record(context, "onWifiPlugFound");
    }

    public static void onWifiProbeCreated(Context context) {
        record(context, "onWifiProbeCreated");
    }

    public static void onWifiProbeShown(Context context) {
        record(context, "onWifiProbeShown");
    }

    public static void prepareMatch(Context context) {
        record(context, "prepareMatch");
    }

    public static void recordDiyCreated(Context context) {
        record(context, "recordDiyCreated");
    }

    public static void recordDiyStep(Context context) {
        record(context, "recordDiyStep");
    }

    public static void recordDiyUploaded(Context context) {
        record(context, "recordDiyUploaded");
    }

    public static void refresh(Context context) {
        record(context, "refresh");
    }

    public static void registerState(Context context) {
        record(context, "registerState");
    }

    public static void showAdNotice(Context context) {
        record(context, "showAdNotice");
    }

    public static void update(Context context) {
        record(context, "update");
    }

    public static void updateAppState(Context context) {
        record(context, "updateAppState");
    }

    public static void updateState(Context context) {
        record(context, "updateState");
    }

    /**
     * A named event, e.g. "yaoyao" when the Bluetooth standard remote connects.
     */
    public static void onEvent(Context context, String eventId) {
        // eventId is logged exactly as given; a null id shows up as the text "null" through string
        // concatenation.
        record(context, eventId);
    }

    public static void saveFlag(Context context, String flag) {
        // A null flag is logged as "saveFlag | null", because concatenating a null reference gives
        // "null".
        record(context, "saveFlag | " + flag);
    }

    public static void onDeviceAdded(Context context, String deviceKind) {
        // deviceKind is appended after the separator unchecked, so a null kind logs "onDeviceAdded
        // | null".
        record(context, "onDeviceAdded | " + deviceKind);
    }

    public static void saveCurrentRemote(Context context, RemoteBase remote) {
        // A null remote skips getId() and logs the id as "null", for example "saveCurrentRemote |
        // null | MainActivity"; a remote whose id is null gives the same line.
        record(context, "saveCurrentRemote | " + (remote == null ? null : remote.getId()));
    }

    public static void updateRemoteState(Context context, Remote remote) {
        // Same null handling as saveCurrentRemote, for a Remote rather than a RemoteBase.
        record(context, "updateRemoteState | " + (remote == null ? null : remote.getId()));
    }

    /**
     * One log line naming the event and the context it came from.
     */
    private static void record(Context context, String event) {
        // A null context logs "no context" instead of throwing; an anonymous class context has an
        // empty simple name, so the line ends in " | ".
        Log.i(TAG, event + " | " + (context == null ? "no context" : context.getClass().getSimpleName()));
    }
}
