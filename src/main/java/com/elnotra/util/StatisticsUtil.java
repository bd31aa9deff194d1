/*
 * Every public method funnels into record, which joins the event id and its parameters into one
 * info-level log line. No state is kept between calls, and calls may come in any order. Overloads
 * that differ only in name (onEvent, trackEvent, reportEvent ...) write identical lines, because
 * the method name itself never reaches the log.
 */
package com.elnotra.util;

import android.util.Log;

/**
 * Usage statistics. This stands where an analytics SDK's event call would go: every event is
 * recorded locally as a log line (tag "StatisticsUtil") and sent nowhere. The generic methods
 * take the event id first; the named ones use their own name as the event id.
 */
public class StatisticsUtil {

    /**
     * Log tag for every line this class writes, so all events can be filtered together.
     */
    private static final String TAG = "StatisticsUtil";

    /** Key under which the agent-shop click is remembered as already reported. */
    public static final String AGENT_SHOP_EVENT = "event_agent_shop";

    public static void addressMissing() {
        // Named events pass a fixed id and no parameters, so the line is just "addressMissing".
        record("addressMissing");
    }

    public static void buyDirectClicked() {
        record("buyDirectClicked");
    }

    public static void confirmPayClicked() {
        record("confirmPayClicked");
    }

    public static void exchangeHistoryClicked() {
        record("exchangeHistoryClicked");
    }

    public static void goodsRemainsEmpty() {
        record("goodsRemainsEmpty");
    }

    public static void goodsSoldOutToday() {
        record("goodsSoldOutToday");
    }

    public static void goodsTagSelected() {
        record("goodsTagSelected");
    }

    /**
     * The caller's id is written unchanged. A null id appears as the text "null", because record
     * passes it through String.valueOf.
     */
    public static void log(String eventId) {
        record(eventId);
    }

    public static void logAdClick(String label) {
        // The label follows the fixed id: logAdClick("banner") logs "logAdClick | banner".
        record("logAdClick", label);
    }

    public static void logAddWidget() {
        record("logAddWidget");
    }

    public static void logAppsAdded() {
        record("logAppsAdded");
    }

    public static void logAppsRemoved() {
        record("logAppsRemoved");
    }

    public static void logDefaultPositionOpen() {
        record("logDefaultPositionOpen");
    }

    /**
     * Four fields in call order: logEvent("e1", "home", "tap", "buy") gives "e1 | home | tap |
     * buy".
     */
    public static void logEvent(String eventId, String page, String action, String label) {
        record(eventId, page, action, label);
    }

    public static void logOtherPositionOpen() {
        record("logOtherPositionOpen");
    }

    public static void logRemoveWidget() {
        record("logRemoveWidget");
    }

    public static void logRightButtonClick() {
        record("logRightButtonClick");
    }

    public static void logSelectedCount(int count) {
        // The count is turned into text first because record only takes strings. A count of 3 logs
        // "logSelectedCount | 3".
        record("logSelectedCount", String.valueOf(count));
    }

    public static void makeGoldCoinsClicked() {
        record("makeGoldCoinsClicked");
    }

    public static void onBack() {
        record("onBack");
    }

    public static void onEvent(String eventId) {
        // Same line as log(eventId); the log cannot tell which of the two methods was called.
        record(eventId);
    }

    public static void onEvent(String eventId, String label) {
        record(eventId, label);
    }

    public static void onEvent(String eventId, String page, String action, String label) {
        // A null page, action or label is appended as "null", so the field positions stay fixed in
        // the line.
        record(eventId, page, action, label);
    }

    public static void onEventAddDevicesUbang(String label) {
        // The label goes after the fixed id; the caller decides what it holds.
        record("onEventAddDevicesUbang", label);
    }

    public static void onEventConfigUbang(String label) {
        record("onEventConfigUbang", label);
    }

    public static void onEventDetail(String eventId, String page, String action, String label) {
        // Identical to onEvent with four arguments; the word Detail is not part of the logged
        // line.
        record(eventId, page, action, label);
    }

    public static void onEventPage(String eventId, String label) {
        record(eventId, label);
    }

    public static void onEventShowDemo(String label) {
        record("onEventShowDemo", label);
    }

    public static void onEventUbang(String label) {
        record("onEventUbang", label);
    }

    public static void onEventZeroFreeConfirmOrder(String label) {
        record("onEventZeroFreeConfirmOrder", label);
    }

    public static void onEventZeroFreeOrderMyOrderBack(String label) {
        record("onEventZeroFreeOrderMyOrderBack", label);
    }

    public static void onEventZeroFreeOrderMyOrderFrom(String label) {
        record("onEventZeroFreeOrderMyOrderFrom", label);
    }

    public static void onEventZeroFreeOrderPage(String page, String action, String label, String value) {
        // Five fields in all: the fixed id, then page, action, label and value in that order.
        record("onEventZeroFreeOrderPage", page, action, label, value);
    }

    public static void onFloatRemoteSwitched() {
        record("onFloatRemoteSwitched");
    }

    public static void onSmartScenePageEvent(String label) {
        // onSmartScenePageEvent("open") logs "onSmartScenePageEvent | open".
        record("onSmartScenePageEvent", label);
    }

    public static void orderInfoShown() {
        record("orderInfoShown");
    }

    public static void payStarted() {
        record("payStarted");
    }

    public static void recordAddressAdded() {
        record("recordAddressAdded");
    }

    public static void recordAddressEvent(String eventId, String page, String action, String label) {
        record(eventId, page, action, label);
    }

    public static void recordAddressSaved() {
        record("recordAddressSaved");
    }

    public static void recordAppInstall(String label) {
        record("recordAppInstall", label);
    }

    public static void recordAppOpen(String label) {
        record("recordAppOpen", label);
    }

    public static void recordContributePay() {
        record("recordContributePay");
    }

    public static void recordDisconnected() {
        record("recordDisconnected");
    }

    public static void recordEvent(String eventId) {
        // With one argument this writes the same line as log and as the one-argument onEvent.
        record(eventId);
    }

    public static void recordEvent(String eventId, String action, String label) {
        // Three fields: id, action and label. With no page slot, a three-argument line has one
        // fewer " | " separator than a four-argument line.
        record(eventId, action, label);
    }

    public static void recordLaunch() {
        record("recordLaunch");
    }

    public static void recordMoreHelpClick() {
        record("recordMoreHelpClick");
    }

    public static void recordProbeConnectClick() {
        record("recordProbeConnectClick");
    }

    public static void recordProbeSelectAppClick() {
        record("recordProbeSelectAppClick");
    }

    public static void recordProfileConnect() {
        record("recordProfileConnect");
    }

    public static void recordQuickLaunch() {
        record("recordQuickLaunch");
    }

    public static void recordShareTask() {
        record("recordShareTask");
    }

    public static void recordWifiPlugFound() {
        record("recordWifiPlugFound");
    }

    public static void reportBuyClick() {
        record("reportBuyClick");
    }

    public static void reportEvent(String eventId, String action, String label) {
        record(eventId, action, label);
    }

    public static void reportEvent(String eventId, String page, String action, String label) {
        record(eventId, page, action, label);
    }

    public static void reportNoDevice() {
        record("reportNoDevice");
    }

    public static void reportUsbDevice() {
        record("reportUsbDevice");
    }

    public static void selloverInfoClicked() {
        record("selloverInfoClicked");
    }

    public static void sendEvent(String eventId, String action, String label) {
        record(eventId, action, label);
    }

    public static void trackAbilityAppsAdded() {
        // trackAbilityAppsAdded and trackAppsAdded log different ids, so their events stay apart
        // in the log.
        record("trackAbilityAppsAdded");
    }

    public static void trackAbilityAppsRemoved() {
        record("trackAbilityAppsRemoved");
    }

    public static void trackAddDevice() {
        record("trackAddDevice");
    }

    public static void trackAppLimitReached() {
        record("trackAppLimitReached");
    }

    public static void trackAppsAdded() {
        record("trackAppsAdded");
    }

    public static void trackAppsRemoved() {
        record("trackAppsRemoved");
    }

    public static void trackEvent(String eventId, String label) {
        record(eventId, label);
    }

    public static void trackEvent(String eventId, String page, String action, String label) {
        record(eventId, page, action, label);
    }

    public static void trackLabeledEvent(String eventId, String action, String label) {
        record(eventId, action, label);
    }

    public static void trackSelectedAppCount(int count) {
        // Same form as logSelectedCount under its own id: 12 selected apps log
        // "trackSelectedAppCount | 12".
        record("trackSelectedAppCount", String.valueOf(count));
    }

    public static void confirmPayGoods(String goodsName, String from) {
        // The goods name comes first, then the origin, each after its own separator.
        record("confirmPayGoods", goodsName, from);
    }

    public static void logAppAdded(String packageName) {
        record("logAppAdded", packageName);
    }

    public static void onAdClick(String adName) {
        record("onAdClick", adName);
    }

    /**
     * A welcome page was shown; hasInfrared tells whether the phone has an IR emitter.
     */
    public static void reportWelcomePage(boolean hasInfrared, String pageName) {
        // The flag is written as "true" or "false". For a phone with an emitter on a page named
        // guide, the line is "reportWelcomePage | true | guide".
        record("reportWelcomePage", String.valueOf(hasInfrared), pageName);
    }

    public static void trackAppAdded(String packageName) {
        record("trackAppAdded", packageName);
    }

    /**
     * One log line: the event id and its parameters separated by " | ".
     */
    private static void record(String eventId, String... params) {
        // String.valueOf keeps a null id from failing; the id becomes the text "null" at the head
        // of the line.
        StringBuilder line = new StringBuilder(String.valueOf(eventId));
        // With no parameters the loop is skipped and the line holds only the id. Each parameter
        // adds one " | " before it, so n parameters give n separators.
        for (String param : params) {
            line.append(" | ").append(param);
        }
        // Writes at info level under TAG to the Android system log.
        Log.i(TAG, line.toString());
    }
}
