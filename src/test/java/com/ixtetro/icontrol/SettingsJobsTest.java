package com.ixtetro.icontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elnotra.app.IControlApplication;
import com.elnotra.dev.DeviceCheck;
import com.elnotra.dev.DeviceManager;
import com.elnotra.dev.DeviceType;
import com.elnotra.entity.AppFlavor;
import com.elnotra.standardremote.StandardRemoteManagerActivity;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.IrSenderTest;
import com.elnotra.util.SharedPrefsHelper;
import com.elnotra.util.VariableManager;
import com.elnotra.view.fragment.HelpDetailFragment;
import com.elnotra.widget.NotificationRemoteService;
import com.ixtetro.icontrol.baseremote.DriveSettings;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The settings screen (Mine tab, settings), the screens its rows open, help, USB and app jumps. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private AppDriver app;
    private Application context;

    @Before
    public void start() throws Exception {
        app = new AppDriver(false);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        IControlApplication.appOwner = AppFlavor.IXTETRO;
        app.close();
    }

    private Activity openSettings() throws Exception {
        app.launch("Mine");
        Activity more = app.click(R.id.img_setting);
        assertEquals(MoreActivity.class, more.getClass());
        while (shadowOf(context).getNextStartedService() != null) {
            // services the main screen started
        }
        return more;
    }

    /** The notification-remote switch is stored and starts, then stops, the notification remote. */
    @Test
    public void notificationRemoteSwitchStartsAndStopsTheService() throws Exception {
        openSettings();
        app.tap("Notification remote");
        assertTrue(VariableManager.getInstance().isOpenNotiControl());
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(NotificationRemoteService.class.getName(), started.getComponent().getClassName());

        app.tap("Notification remote");
        assertFalse(VariableManager.getInstance().isOpenNotiControl());
        Intent stopped = shadowOf(context).getNextStoppedService();
        assertEquals(NotificationRemoteService.class.getName(), stopped.getComponent().getClassName());
    }

    /** Turning the Wi-Fi switch off is stored where the TV guide reads it. */
    @Test
    public void wifiSwitchIsStoredWhereTheGuideReadsIt() throws Exception {
        openSettings();
        app.tap("Wi-Fi");
        assertFalse(SharedPrefsHelper.getInstance().getPreferences().getBoolean("vaiable_wifi_setting", true));
    }

    /** Feedback from settings asks a logged-out user to log in first. */
    @Test
    public void feedbackFromSettingsAsksToLogInFirst() throws Exception {
        openSettings();
        app.tap("Feedback");
        assertTrue(app.shows(context.getString(R.string.layout_mote_account_not_login)));
        assertTrue(app.shows(context.getString(R.string.confirm_dialog_login)));
    }

    /** The orientation row, with the settings permission held, stores the next orientation and brings up the remote screen. */
    @Test
    public void orientationRowStoresTheNextOrientation() throws Exception {
        shadowOf(context).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
        shadowOf(context.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_SENSOR_ACCELEROMETER, false);
        openSettings();
        int before = ScreenUtil.getOrientation();
        Activity shown = app.tap("Orientation");
        assertEquals(before == 1 || before == 2 ? 9 : 1, ScreenUtil.getOrientation());
        assertEquals(BaseRemoteActivity.class, shown.getClass());
    }

    /** The rows open the IR driver, notification background and standard remote screens. */
    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        Activity more = openSettings();
        assertEquals(IrDriveSettingActivity.class, app.tap("IR driver").getClass());
        backTo(more);
        assertEquals(StatusBarBgSelectActivity.class, app.tap("Notification bar background").getClass());
        backTo(more);
        assertEquals(StandardRemoteManagerActivity.class, app.tap("Standard remotes").getClass());
    }

    /** The builds that hide rows show senior settings, which reaches the custom versions. */
    @Test
    public void seniorSettingsOpenCustomVersions() throws Exception {
        IControlApplication.appOwner = AppFlavor.ZTE;
        openSettings();
        assertEquals(MoreSeniorSettingsActivity.class, app.tap("Senior settings").getClass());
        Activity custom = app.tap(context.getString(R.string.layout_txtview_more_custom_versions));
        assertEquals(MoreCustomVersionsActivity.class, custom.getClass());
        assertTrue(app.shows(context.getString(R.string.layout_txtview_more_custom_versions)));
    }

    /**
     * A phone with an emitter whose chosen IR driver, a Wi-Fi plug, is offline: a remote key
     * brings up the no-device notice, whose help button opens the built-in IR help, which tells how
     * to choose the IR driver.
     */
    @Test
    @Config(shadows = IrSenderTest.ShadowIrEmitter.class)
    public void noDeviceNoticeOpensTheBuiltInIrHelp() throws Exception {
        DiyAndSceneJobsTest.tvInTheRoom();
        WifiPlug plug = new WifiPlug();
        plug.setToken("plug-1");
        plug.setName("Desk plug");
        WifiPlugManager.getInstance().savePlug(plug);
        DriveSettings.setSocketDriveSetting(plug);
        DriveSettings.setPhoneIrDefault(false);
        app.launch("Remote");
        app.click(RemoteControlJobsTest.keyView(app.current.getWindow().getDecorView(), 800));
        assertTrue(app.shows(context.getString(R.string.remote_using_no_device_notice)));
        assertTrue(IrSenderTest.ShadowIrEmitter.patterns.isEmpty());
        assertEquals(DriverHelpeActivity.class, app.tap("IR emitter help").getClass());
        assertTrue(app.shows(context.getString(R.string.driver_help_text)));
    }

    /** A device chosen in the IR driver screen is announced, becomes current and ends auto-select. */
    @Test
    public void choosingAnIrDeviceAnnouncesItAndTurnsAutoSelectOff() throws Exception {
        DiyAndSceneJobsTest.tvInTheRoom();
        openSettings();
        app.tap("IR driver");
        app.click(R.id.linearlayout_more_app_set_device);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView list = chooser.findViewById(R.id.alertdialo_listview);
        List<DeviceType> types = DeviceCheck.getAvailableDevices(context);
        int pos = types.indexOf(DeviceType.POWER_ZAZA);
        app.tapRow(list.getChildAt(pos));
        app.tap(IControlBaseActivity.okButtonText);

        Intent sent = null;
        for (Intent i : shadowOf(context).getBroadcastIntents()) {
            if ("intent_action_check_devices_user_select".equals(i.getAction())) {
                sent = i;
            }
        }
        assertNotNull(sent);
        assertEquals(DeviceType.POWER_ZAZA.getValue(), sent.getIntExtra("intent_action_params_user_select_dev", -1));
        assertFalse(IControlApplication.isAutoSelectDev());
        // An external accessory in portrait turns the remote screen, which comes to the front.
        assertEquals(DeviceType.POWER_ZAZA, DeviceManager.getInstance().getDeviceType());
        // back on the room's remote, a key pressed is played as sound for it
        for (int i = 0; i < 3 && !(app.current instanceof BaseRemoteActivity); i++) {
            app.back();
        }
        app.tap("Remote");
        List<byte[]> played = new java.util.concurrent.CopyOnWriteArrayList<>();
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.add(audio));
        app.click(RemoteControlJobsTest.keyView(app.current.getWindow().getDecorView(), 800));
        assertTrue(AppDriver.until(() -> !played.isEmpty()));
    }

    /** The plug tapped in the IR driver screen is connected at the next start, and a key of a room with no bound device reaches it. */
    @Test
    public void plugChosenAsTheIrDriverSendsAfterARelaunch() throws Exception {
        stubdevice.PlugDeviceStandIn devices = app.startPlugs();
        app.logIn("13800000001", "remote123");
        com.ixtetro.wifi.plug.PlugJobsTest.addPlug(devices, "plug-8c1f2a0001");
        com.ixtetro.wifi.plug.PlugJobsTest.addPlug(devices, "plug-8c1f2a0002");
        DiyAndSceneJobsTest.tvInTheRoom();
        openSettings();
        app.tap("IR driver");
        app.tap("Bedroom plug");
        VariableManager.getInstance().setNeedShowWelcomePage(false);
        app.relaunch("Remote");
        app.click(RemoteControlJobsTest.keyView(app.current.getWindow().getDecorView(), 800));
        List<JSONObject> sent = devices.device("plug-8c1f2a0002").irSent;
        assertTrue(AppDriver.until(() -> !sent.isEmpty()));
        // the IR driver screen shows the stored choice
        openSettings();
        Activity drive = app.tap("IR driver");
        View row = (View) AppDriver.findByText(drive.getWindow().getDecorView(), "Bedroom plug").getParent().getParent();
        assertEquals(R.drawable.checkbox_checked, shadowOf(((ImageView) row.findViewById(R.id.img_row_action)).getDrawable()).getCreatedFromResId());
        assertFalse(((CheckBox) drive.findViewById(R.id.checkbox_select_ir_drive_phone)).isChecked());
        app.click(R.id.checkbox_select_ir_drive_phone);
        assertTrue(DriveSettings.isPhoneIrDefault());
    }

    /** A Wi-Fi plug tapped in the IR driver screen becomes the default sender instead of the phone. */
    @Test
    public void plugTappedBecomesTheDefaultSender() throws Exception {
        WifiPlug plug = new WifiPlug();
        plug.setToken("plug-1");
        plug.setName("Desk plug");
        WifiPlugManager.getInstance().savePlug(plug);
        DriveSettings.setPhoneIrDefault(true);
        openSettings();
        Activity drive = app.tap("IR driver");
        app.tap("Desk plug");
        assertEquals("plug-1", DriveSettings.getSocketDriveSetting().getToken());
        assertFalse(DriveSettings.isPhoneIrDefault());
        assertFalse(((CheckBox) drive.findViewById(R.id.checkbox_select_ir_drive_phone)).isChecked());
    }

    /** The auto-select box is stored each way it is set. */
    @Test
    public void autoSelectBoxIsStored() throws Exception {
        openSettings();
        app.tap("IR driver");
        boolean auto = IControlApplication.isAutoSelectDev();
        app.tap("Choose the IR emitter automatically");
        assertEquals(!auto, IControlApplication.isAutoSelectDev());
        app.tap("Choose the IR emitter automatically");
        assertEquals(auto, IControlApplication.isAutoSelectDev());
    }

    /** Black is stored as the notification-bar background and the notification remote restarts. */
    @Test
    public void notificationBackgroundIsStoredAndRestartsTheRemote() throws Exception {
        VariableManager.getInstance().setOpenNotiControl(true);
        Activity more = openSettings();
        app.tap("Notification bar background");
        while (shadowOf(context).getNextStartedService() != null) {
            // the start on opening
        }
        app.tap("Black");
        assertEquals(2, VariableManager.getInstance().getNoticeBg());
        assertEquals(NotificationRemoteService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        backTo(more);
        assertTrue(app.shows(context.getString(R.string.notice_bg_black)));
    }

    /** A suggestion is sent from the Mine tab, kept by the server with its title, and the success shown. */
    @Test
    public void feedbackIsSubmittedToTheServer() throws Exception {
        app.launch("Mine");
        Activity suggest = app.tap("Feedback");
        assertEquals(TiQiaCloudSuggestActivity.class, suggest.getClass());
        ((EditText) suggest.findViewById(R.id.edittext_tiqia_cloud_suggest_tittle)).setText("Power key");
        ((EditText) suggest.findViewById(R.id.edittext_tiqia_cloud_suggest_details)).setText("The power key does nothing on my TV");
        app.tap("Submit");
        com.alibaba.fastjson.JSONArray rows = app.server.table("suggestions");
        assertEquals(1, rows.size());
        assertEquals("Power key", rows.getJSONObject(0).getString("tittle"));
        assertTrue(app.shows(context.getString(R.string.TiQiaCloudSuggestActivity_suggest_result_success)));
    }

    /** A title shorter than five characters is refused before anything is sent. */
    @Test
    public void feedbackWithAShortTitleIsRefused() throws Exception {
        app.launch("Mine");
        Activity suggest = app.tap("Feedback");
        ((EditText) suggest.findViewById(R.id.edittext_tiqia_cloud_suggest_tittle)).setText("Key");
        ((EditText) suggest.findViewById(R.id.edittext_tiqia_cloud_suggest_details)).setText("The power key does nothing on my TV");
        app.tap("Submit");
        assertTrue(app.server.table("suggestions").isEmpty());
        assertEquals(context.getString(R.string.TiQiaCloudSuggestActivity_suggest_check_tittle), ShadowToast.getTextOfLatestToast());
    }

    /** A help topic from the Mine tab shows its text; back returns to the topics. */
    @Test
    public void helpTopicShowsItsText() throws Exception {
        app.launch("Mine");
        Activity help = app.click(R.id.rlayout_user_guide);
        assertEquals(HelpActivity.class, help.getClass());
        ListView topics = help.findViewById(R.id.listview_help_topics);
        app.tapRow(topics.getChildAt(1));
        assertTrue(app.visible(HelpDetailFragment.class));
        assertTrue(app.shows(context.getString(R.string.help_text_add_remote)));
        app.back();
        assertFalse(app.visible(HelpDetailFragment.class));
    }

    /** An attached USB dongle opens the USB screen, which makes it the current IR device. */
    @Test
    public void attachedUsbDongleBecomesTheIrDevice() throws Exception {
        app.launch();
        UsbManager usb = (UsbManager) context.getSystemService(android.content.Context.USB_SERVICE);
        UsbDevice dongle = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(dongle, "mName", "/dev/bus/usb/001/002");
        shadowOf(usb).addOrUpdateUsbDevice(dongle, true);
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(attached, 0);
        assertEquals(USBMonActivity.class.getName(), found.get(0).activityInfo.name);
        attached.setClassName(context, found.get(0).activityInfo.name);
        Activity shown = Robolectric.buildActivity(USBMonActivity.class, attached).setup().get();
        assertTrue(shown.isFinishing());
        assertEquals(DeviceType.USB_IXTETRO, DeviceManager.getInstance().getDeviceType());
    }

    /**
     * An ad from the server naming an app page and its parameters, tapped on the remote
     * page's pendant, opens that page with the parameters: the jump screen launches the app named.
     */
    @Test
    public void remotePageAdJumpsToTheAppItNames() throws Exception {
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.tv"), resolve("com.example.tv", "com.example.tv.Main"));
        tapRemotePageAd(JumpHelpActivity.class, "{\"PACKAGENAME\":\"com.example.tv\"}");
        Intent next = app.intents.get(app.intents.size() - 1);
        assertEquals("com.example.tv", next.getComponent().getPackageName());
        assertFalse(app.current instanceof JumpHelpActivity);
    }

    /** A product ad with no shop app installed opens the product in the browser. */
    @Test
    public void remotePageProductAdWithoutShopAppOpensInTheBrowser() throws Exception {
        tapRemotePageAd(AppJumpHelpActivity.class, "{\"jd_url\":\"https://item.jd.example/100.html\"}");
        assertEquals("https://item.jd.example/100.html", app.browsed().getDataString());
        assertFalse(app.current instanceof AppJumpHelpActivity);
    }

    /**
     * Puts a remote-page ad (position 14) naming the page on the stand-in server, opens the remote
     * page and taps the ad's pendant, which opens the page. The pendant shows once its picture
     * is loaded, here from an image host on this machine.
     */
    private void tapRemotePageAd(Class<? extends Activity> page, String params) throws Exception {
        byte[] png = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/drawable/placeholder_promotion.png"));
        com.sun.net.httpserver.HttpServer pictures = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        pictures.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        pictures.start();
        String picture = "http://" + pictures.getAddress().getHostString() + ":" + pictures.getAddress().getPort() + "/pendant.png";
        JSONObject ad = new JSONObject();
        ad.put("img_url", picture);
        ad.put("img_url_en", picture);
        ad.put("id", "1401");
        ad.put("name", "Remote page ad");
        ad.put("type", 14);
        ad.put("level", 1);
        ad.put("app_page", page.getName());
        ad.put("page_params", params);
        app.server.table("messages").add(ad);
        DiyAndSceneJobsTest.tvInTheRoom();
        app.launch("Remote");
        try {
            assertTrue(AppDriver.until(() -> ((android.widget.ImageView) app.current.findViewById(R.id.gifview_ad_img)).getDrawable() != null));
            app.click(R.id.gifview_ad_img);
        } finally {
            pictures.stop(0);
        }
        assertNotNull(app.opened(page));
    }

    /** Back on the shown screen, which returns to the one below it. */
    private void backTo(Activity below) throws Exception {
        app.back();
        assertSame(below, app.current);
    }

    private static ResolveInfo resolve(String pkg, String cls) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = cls;
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        return info;
    }
}
