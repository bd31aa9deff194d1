package com.ixtetro.icontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.elnotra.util.IrSenderTest;
import com.elnotra.util.RemoteManager;
import com.ixtetro.remote.entity.UserInfo;

import com.elnotra.db.DbManager;
import com.elnotra.dev.DeviceManager;
import com.elnotra.util.VariableManager;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.Scene;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtetro.perfect.template.SelectTemplateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IrSenderTest.ShadowIrEmitter.class)
public class DiyAndSceneJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver(true);
    }

    @After
    public void stop() {
        app.close();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /** Logs Li Lei in on the stand-in server and keeps the session as the app does. */
    private UserInfo login() throws Exception {
        return app.logIn("13800000001", "remote123");
    }

    /** A new user on the welcome page's appliance types: on to the TV's DIY template. */
    private void chooseTvTemplate() throws Exception {
        app.launch("Agree");
        login();
        chooseTvTemplateFromTheTypes();
    }

    /** Goes from the appliance types to the DIY templates, picks the TV's template and goes on. */
    private void chooseTvTemplateFromTheTypes() throws Exception {
        app.tap("DIY");
        assertEquals(SelectTemplateActivity.class, app.current.getClass());
        Dialog tip = ShadowDialog.getLatestDialog();
        if (tip != null && tip.isShowing()) {
            app.click(tip.findViewById(R.id.img_close));
        }
        app.tap("Appliance type");
        app.tap("TV");
        app.tap("Template");
        RecyclerView models = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_model);
        AppDriver.until(() -> models.getChildCount() > 0);
        app.click(models.getChildAt(0));
        stubdevice.IrLearnerStandIn.plugIn(context);
        app.follow();
        app.tap("Next");
    }

    /** Without a machine type the template screen does not go on to learning. */
    @Test
    public void diyTemplateNeedsAMachineType() throws Exception {
        tvInTheRoom();
        app.launch("Agree");
        login();
        app.tap("DIY");
        Dialog tip = ShadowDialog.getLatestDialog();
        if (tip != null && tip.isShowing()) {
            app.click(tip.findViewById(R.id.img_close));
        }
        app.tap("Next");

        assertEquals(SelectTemplateActivity.class, app.current.getClass());
        assertEquals(context.getString(R.string.DiyStepOneActivity_notice_havnt_select_machine_type), ShadowToast.getTextOfLatestToast());
    }

    /** The template picked for a TV leads to the learning screen for a TV of that layout. */
    @Test
    public void diyTemplateLeadsToLearningForTheChosenTypeAndLayout() throws Exception {
        tvInTheRoom();
        chooseTvTemplate();
        assertEquals(DiyStepTwoActivity.class, app.current.getClass());
        assertEquals(1, app.current.getIntent().getIntExtra("machineType", 0));
        assertEquals(1, app.current.getIntent().getIntExtra("select_model_id", 0));
    }

    /** With no TV on the phone, the TV's standard layout is the template, and learning opens for it. */
    @Test
    public void diyOfATypeWithoutRemotesUsesItsStandardLayout() throws Exception {
        chooseTvTemplate();
        assertEquals(DiyStepTwoActivity.class, app.current.getClass());
        assertEquals(1, app.current.getIntent().getIntExtra("machineType", 0));
        assertEquals(1, app.current.getIntent().getIntExtra("select_model_id", 0));
        // "Signal quality" opens its tip, which shows the weak and the good mark by their numbers
        app.tap("Signal quality");
        android.widget.TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.text_warn);
        assertEquals(2, ((android.text.Spanned) tip.getText()).getSpans(0, tip.length(), android.text.style.ImageSpan.class).length);
    }

    /**
     * The older first DIY step (opened with the room and a type, as its callers would) sends the
     * type and model the user picks in its spinners on to learning.
     */
    @Test
    public void diyStepOneSendsThePickedTypeAndModelToLearning() throws Exception {
        tvInTheRoom();
        app.launch("Agree");
        login();
        app.open(new android.content.Intent(context, DiyStepOneActivity.class)
                .putExtra("intent_params_scene_id", 0).putExtra("intent_params_machine_type", 2));
        android.widget.Spinner types = app.current.findViewById(R.id.spinner_diy_step_one_select_ctrType);
        assertEquals(1, types.getSelectedItemPosition());
        types.setSelection(0);
        app.follow();
        android.widget.Spinner models = app.current.findViewById(R.id.spinner_diy_step_one_select_ctr_mode);
        assertEquals(1, models.getCount());
        assertEquals("Living room TV", models.getSelectedItem());
        stubdevice.IrLearnerStandIn.plugIn(context);
        app.follow();
        app.tap("Next");

        assertEquals(DiyStepTwoActivity.class, app.current.getClass());
        android.content.Intent learning = app.current.getIntent();
        assertEquals(1, learning.getIntExtra("machineType", 0));
        assertEquals(1, learning.getIntExtra("select_model_id", 0));
        assertEquals(0, learning.getIntExtra("intent_params_scene_id", -1));
    }

    /** A signal pointed at the learning accessory is bound to the key the user picks. */
    @Test
    public void learnedSignalIsBoundToThePickedKey() throws Exception {
        tvInTheRoom();
        chooseTvTemplate();
        app.tap("Start listening");
        byte[] signal = {0x23, 0x28, 0x11, (byte) 0x94, 0x02, 0x30, 0x06, (byte) 0x9A};
        stubdevice.IrLearnerStandIn.point(38000, signal);
        app.follow();
        app.tap("Ok");
        app.tapRow("Power");
        app.tap(IControlBaseActivity.okButtonText);
        app.tap("Finish");
        app.tap(IControlBaseActivity.okButtonText);

        assertEquals(DiyStepFourActivity.class, app.current.getClass());
        RemoteKey power = null;
        for (RemoteKey key : RemoteManager.getInstance().getDiyRemote().getKeys()) {
            if (key.getType() == 800) {
                power = key;
            }
        }
        assertNotNull(power);
        assertArrayEquals(signal, power.getInfrareds().get(0).getData());
        assertEquals(38000, power.getInfrareds().get(0).getFreq());
    }

    /**
     * A remote learned from the room's menu gets a typed brand and its serial and is saved as a
     * new remote in the room, whose page then shows it with its learned key.
     */
    @Test
    @Config(qualifiers = "+h2000dp") // the brand list builds only the rows that fit; "Other brand" is its last
    public void finishedDiyRemoteIsSavedInTheRoom() throws Exception {
        tvInTheRoom();
        login();
        VariableManager.getInstance().setNeedShowWelcomePage(false);
        app.launch("Remote");
        // with the learning dongle plugged in (the main screen turns for it)
        stubdevice.IrLearnerStandIn.plugIn(context);
        app.follow();
        openMenu();
        app.tapRow("+ Add a remote");
        chooseTvTemplateFromTheTypes();
        app.tap("Start listening");
        stubdevice.IrLearnerStandIn.point(38000, new byte[]{0x23, 0x28, 0x11, (byte) 0x94, 0x02, 0x30, 0x06, (byte) 0x9A});
        app.follow();
        app.tap("Ok");
        app.tapRow("Power");
        app.tap(IControlBaseActivity.okButtonText);
        app.tap("Finish");
        app.tap(IControlBaseActivity.okButtonText);
        app.tap("Tap to select brand");
        app.tapRow("Other brand");
        ((android.widget.EditText) app.current.findViewById(R.id.autotxtview_diy_step_four_machine_brand)).setText("Acme");
        ((android.widget.EditText) app.current.findViewById(R.id.edittext_diy_step_four_machine_serial_number)).setText("RM-DIY1");
        app.tap("Finish");
        app.tap("Ok");
        // its page, with the learned key
        assertTrue(app.shows("Acme RM-DIY1"));
        assertTrue(app.texts().toString(), app.shows("Power"));
        Remote saved = null;
        for (Remote r : DbManager.getInstance().getAllRemotes()) {
            if ("RM-DIY1".equals(r.getModel())) {
                saved = r;
            }
        }
        assertNotNull(saved);
        assertEquals(1, saved.getType());
        assertEquals(1001, saved.getAuthor_id());
        // a new remote beside the TV in the room, not written over it
        assertEquals(2, DbManager.getInstance().getAllRemotes().size());
        assertEquals(2, DbManager.getInstance().getScenes().get(0).getRemotes().size());
    }

    /**
     * Backs the TV's room up and shares the configuration in the cloud from the backup screen;
     * answers the share code the server gave, with its QR code shown.
     */
    private String shareConfiguration() throws Exception {
        login();
        tvInTheRoom();
        VariableManager.getInstance().setNeedShowWelcomePage(false);
        app.launch("Mine");
        app.tap("Back up remotes");
        app.click(R.id.imgbtn_right);
        app.tap("Ok");
        until(() -> row("remotes", "id", "50001") != null);
        app.follow();
        app.tap("Cloud");
        app.click(R.id.imgbtn_share);
        if (app.shows("Share anyway")) {
            app.tap("Share anyway");
        }
        assertEquals(ConfigShareQRcodeActivity.class, app.current.getClass());
        until(() -> app.server.table("share_codes").size() == 1);
        return ((com.alibaba.fastjson.JSONObject) app.server.table("share_codes").get(0)).getString("code");
    }

    /** The QR code the share screen shows. */
    private android.graphics.Bitmap sharedQrCode() {
        return ((android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) app.current.findViewById(R.id.imgview_qrcode)).getDrawable()).getBitmap();
    }

    /** The configuration in the cloud is shared with the phone's plugs: the server's share code is drawn as a QR code and shown. */
    @Test
    public void cloudConfigurationIsSharedAsAQrCode() throws Exception {
        com.ixtetro.wifi.plug.WifiPlug plug = new com.ixtetro.wifi.plug.WifiPlug();
        plug.setToken("plug-1");
        com.ixtetro.wifi.plug.impl.WifiPlugManager.getInstance().savePlug(plug);
        String code = shareConfiguration();
        assertEquals(java.util.Collections.singletonList("plug-1"), ((com.alibaba.fastjson.JSONObject) app.server.table("share_codes").get(0)).getJSONArray("plug_token"));
        assertTrue(app.texts().toString(), app.shows(code));
        android.graphics.Bitmap bitmap = sharedQrCode();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        com.google.zxing.Result read = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE));
        assertEquals(code, read.getText());
    }

    /** Empties the phone's rooms and remotes, as on a new phone. */
    private static void emptyThePhone() {
        DbManager.getInstance().deleteScene(DbManager.getInstance().getScenes().get(0));
        DbManager.getInstance().deleteRemoteById("50001");
        RemoteManager.getInstance().refresh();
    }

    /** Leaves the share screen for the backup screen below it and opens the scanner from its local view. */
    private void openScannerFromTheShareScreen() throws Exception {
        app.current.finish();
        app.follow();
        app.tap("Local");
        // the phone is on silent: the scanner's beep (a sound file Robolectric cannot open) is left out
        context.getSystemService(android.media.AudioManager.class).setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        app.click(R.id.imgbtn_share);
        assertEquals(IxtetroQrCodeScanActivity.class, app.current.getClass());
    }

    /**
     * The shared QR code, saved as a picture and picked from the gallery in the scanner (opened
     * from the backup screen), is decoded and its configuration imported into an empty phone.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the picture is written and read as a real PNG
    public void sharedQrCodePickedFromTheGalleryImportsTheConfiguration() throws Exception {
        shareConfiguration();
        java.io.File picture = new java.io.File(context.getCacheDir(), "shared_config.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            sharedQrCode().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        emptyThePhone();
        openScannerFromTheShareScreen();
        app.tap("From album");
        assertEquals(PhotoSelectActivity.class, app.current.getClass());
        android.content.Intent picker = shadowOf(app.current).getNextStartedActivityForResult().intent;
        shadowOf(app.current).receiveResult(picker, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(picture)));
        until(() -> DbManager.getInstance().getRemote("50001") != null);

        assertEquals("Living room", DbManager.getInstance().getScenes().get(0).getName());
        assertEquals(2, DbManager.getInstance().getRemote("50001").getKeys().size());
        assertEquals(BaseRemoteActivity.class, app.current.getClass());
    }

    /** The share code typed by hand in the scanner's input screen imports the configuration into an empty phone. */
    @Test
    public void typedShareCodeImportsTheConfiguration() throws Exception {
        String code = shareConfiguration();
        emptyThePhone();
        openScannerFromTheShareScreen();
        app.tap("Enter the code");
        assertEquals(IxtetroQrcodeInputActivity.class, app.current.getClass());
        ((android.widget.EditText) app.current.findViewById(R.id.editText_code)).setText(code);
        app.tap("OK");
        until(() -> DbManager.getInstance().getRemote("50001") != null);

        assertEquals("Living room", DbManager.getInstance().getScenes().get(0).getName());
        assertEquals(2, DbManager.getInstance().getRemote("50001").getKeys().size());
        assertEquals(BaseRemoteActivity.class, app.current.getClass());
    }

    /** A typed text that is no share code nor address is refused and nothing is imported. */
    @Test
    public void typedTextThatIsNoCodeIsRefused() throws Exception {
        login();
        app.open(new android.content.Intent(context, IxtetroQrcodeInputActivity.class));
        ((android.widget.EditText) app.current.findViewById(R.id.editText_code)).setText("1234");
        app.tap("OK");

        assertEquals(context.getString(R.string.super_add_superremote_error_reson_code), ShadowToast.getTextOfLatestToast());
        assertEquals(IxtetroQrcodeInputActivity.class, app.current.getClass());
        assertTrue(DbManager.getInstance().getScenes().isEmpty());
    }

    /** The view with this id among the direct children of the remote page (not its inner pages). */
    private android.view.View remotePage(int id) {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) app.current).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.ixtetro.icontrol.remote.RemoteManagerFragment && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no remote page");
    }

    /** From the remote page's header (shown with its drawer) to the room list. */
    private void openRooms() throws Exception {
        tvInTheRoom();
        VariableManager.getInstance().setNeedShowWelcomePage(false);
        app.launch("Remote");
        openMenu();
        app.click(remotePage(R.id.rlayout_scene_name));
        assertEquals(SceneActivity.class, app.current.getClass());
    }

    /** The remote page's drawer, slid open as the screen draws its frames. */
    private void openMenu() throws Exception {
        app.click(remotePage(R.id.rlayout_left_btn));
        android.view.View screen = app.current.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            screen.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(40));
        }
        app.follow();
    }

    private static android.widget.EditText editIn(Dialog dialog) {
        return (android.widget.EditText) find(dialog.getWindow().getDecorView(), android.widget.EditText.class);
    }

    private static android.view.View find(android.view.View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View found = find(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A room is renamed from its edit dialog, in the database. */
    @Test
    public void roomIsRenamedFromTheRoomList() throws Exception {
        openRooms();
        app.click(R.id.img_row_action);
        app.tap("Rename");
        editIn(ShadowDialog.getLatestDialog()).setText("Lounge");
        app.tap("Ok");
        assertEquals("Lounge", DbManager.getInstance().getScenes().get(0).getName());
        assertTrue(app.texts().toString(), app.shows("Lounge"));
    }

    /** A remote added to a room made from the room list shows on the Remote page, headed with that room. */
    @Test
    public void remoteAddedToANewRoomShowsUnderIt() throws Exception {
        openRooms();
        app.tap(app.current.getString(R.string.public_add), "Bedroom", "Ok", "Search the remote library");
        app.tapRow("Midea YBMI2F");
        app.tap("OK");
        assertEquals(BaseRemoteActivity.class, app.current.getClass());
        assertEquals("Bedroom", ((android.widget.TextView) remotePage(R.id.txtview_scene_name)).getText().toString());
        assertEquals("Midea YBMI2F", ((android.widget.TextView) remotePage(R.id.txtview_title)).getText().toString());
    }

    /** A phone without an IR emitter. */
    @org.robolectric.annotation.Implements(android.hardware.ConsumerIrManager.class)
    public static class ShadowNoIrEmitter {
        @org.robolectric.annotation.Implementation
        protected void __constructor__(android.content.Context context) {
        }

        @org.robolectric.annotation.Implementation
        protected boolean hasIrEmitter() {
            return false;
        }
    }

    /**
     * A room's default IR device that is not there (this phone has no IR emitter): when the
     * room's remote opens, the user is asked to pick another device for the room. The connected
     * Wi-Fi plug picked there is the room's device: it is current, and after a relaunch too, unasked,
     * also in a new process, which connects the stored plug first. Once the plug is deleted from the
     * account, the user is asked again, and the plug list, loaded again from the server, does not
     * bring it back.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = ShadowNoIrEmitter.class)
    public void roomWhoseDefaultIrDeviceIsMissingAsksForAnother() throws Exception {
        stubdevice.PlugDeviceStandIn devices = app.startPlugs();
        login();
        openRooms();
        app.click(R.id.img_row_action);
        app.tap("Default IR device");
        app.tapRow("Phone infrared");
        // a plug added meanwhile, connected, its firmware up to date (the plug list would upgrade it)
        devices.device("plug-8c1f2a0001").version = 999;
        com.ixtetro.wifi.plug.PlugJobsTest.addPlug(devices, "plug-8c1f2a0001");
        app.tapRow("Living room");
        assertEquals(BaseRemoteActivity.class, app.current.getClass());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask != null && ask.isShowing());
        assertTrue(AppDriver.findByText(ask.getWindow().getDecorView(), app.current.getString(R.string.default_driver_failed)) != null);
        app.tapRow("Living room AC plug");
        assertTrue(DeviceManager.getInstance().getCurrentDevice() instanceof com.elnotra.dev.SocketDevice);
        // and after a relaunch
        app.stop();
        app.launch("Remote");
        assertEquals(BaseRemoteActivity.class, app.current.getClass());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("plug-8c1f2a0001", ((com.elnotra.dev.SocketDevice) DeviceManager.getInstance().getCurrentDevice()).getPlug().getToken());
        // and started again as a new process, the plug read back from storage
        app.relaunch("Remote");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(DeviceManager.getInstance().isConnected());
        assertEquals("plug-8c1f2a0001", ((com.elnotra.dev.SocketDevice) DeviceManager.getInstance().getCurrentDevice()).getPlug().getToken());
        // switched off, it is not taken as available after the next start: the room asks
        devices.device("plug-8c1f2a0001").online = false;
        app.relaunch("Remote");
        ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(AppDriver.findByText(ask.getWindow().getDecorView(), app.current.getString(R.string.default_driver_failed)) != null);
        ask.dismiss();
        devices.device("plug-8c1f2a0001").online = true;
        // the plug deleted from its page (the plug notification's list): the next check asks
        android.content.Intent plugs = new android.content.Intent(context, BaseRemoteActivity.class).putExtra("isShowingWifiPlug", true);
        app.open(plugs);
        app.tapRow("Living room AC plug");
        app.click(R.id.rlayout_right_btn);
        app.tapRow("Delete");
        assertTrue(AppDriver.until(this::asksForAnotherDevice));
        assertEquals(BaseRemoteActivity.class, app.current.getClass());
        ask = ShadowDialog.getLatestDialog();
        assertNull(AppDriver.findByText(ask.getWindow().getDecorView(), "plug-8c1f2a0001"));
        // taken off the account too: the plug list, loaded again from the server, does not bring it back
        synchronized (app.server) {
            assertFalse(app.server.table("plugs").toString().contains("plug-8c1f2a0001"));
        }
        ask.dismiss();
        // a second plug of the same kind, which the list shows
        devices.device("plug-8c1f2a0002").deviceType = 0;
        com.ixtetro.wifi.plug.PlugJobsTest.addPlug(devices, "plug-8c1f2a0002");
        org.robolectric.shadows.ShadowToast.reset();
        app.open(plugs);
        assertTrue(AppDriver.until(() -> org.robolectric.shadows.ShadowToast.showedToast(context.getString(R.string.ixtetro_wifiplug_plugs_control_ok))));
        app.follow();
        android.view.View list = app.current.findViewById(R.id.listview_wifiplug);
        assertNotNull(AppDriver.rowOf(list, "Bedroom plug"));
        assertNull(AppDriver.rowOf(list, "Living room AC plug"));
    }

    /**
     * The room's plug deleted from its page while another plug is on the account: the room asks
     * for another device, listing the account's devices only, with the device now in use checked.
     */
    @Test
    public void roomsPlugDeletedAsksWithTheDeviceInUseChecked() throws Exception {
        stubdevice.PlugDeviceStandIn devices = app.startPlugs();
        livingRoomOnThePlug(devices);
        devices.device("plug-8c1f2a0002").deviceType = 0;
        com.ixtetro.wifi.plug.PlugJobsTest.addPlug(devices, "plug-8c1f2a0002");
        app.open(new android.content.Intent(context, BaseRemoteActivity.class).putExtra("isShowingWifiPlug", true));
        app.tapRow("Living room AC plug");
        app.click(R.id.rlayout_right_btn);
        app.tapRow("Delete");
        assertTrue(AppDriver.until(this::asksForAnotherDevice));
        android.view.View list = ShadowDialog.getLatestDialog().findViewById(R.id.listviewDriver);
        assertNull(AppDriver.rowOf(list, "plug-8c1f2a0001"));
        com.elnotra.dev.Device inUse = DeviceManager.getInstance().getCurrentDevice();
        String name = inUse instanceof com.elnotra.dev.SocketDevice ? ((com.elnotra.dev.SocketDevice) inUse).getPlug().getName()
                : app.current.getString(R.string.adapter_phone_ir);
        android.widget.ImageView mark = AppDriver.rowOf(list, name).findViewById(R.id.img_status);
        assertEquals(R.drawable.checkbox_checked, org.robolectric.Shadows.shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    /** Li Lei logs in, adds the plug (its firmware up to date) and makes it the first room's IR device. */
    private void livingRoomOnThePlug(stubdevice.PlugDeviceStandIn devices) throws Exception {
        login();
        devices.device("plug-8c1f2a0001").version = 999;
        com.ixtetro.wifi.plug.PlugJobsTest.addPlug(devices, "plug-8c1f2a0001");
        openRooms();
        app.click(R.id.img_row_action);
        app.tap("Default IR device");
        app.tapRow("Living room AC plug");
        app.tapRow("Living room");
    }

    /** The room's dialog shows, asking for another IR device. */
    private boolean asksForAnotherDevice() {
        Dialog ask = ShadowDialog.getLatestDialog();
        return ask != null && ask.isShowing()
                && AppDriver.findByText(ask.getWindow().getDecorView(), app.current.getString(R.string.default_driver_failed)) != null;
    }

    /**
     * On a phone with its own IR emitter, a room whose plug is off at a start asks for another
     * device, also when the plug's answer comes before the Remote page is there.
     */
    @Test
    public void roomWhosePlugIsOffAtAStartAsksOnAPhoneWithItsOwnEmitter() throws Exception {
        stubdevice.PlugDeviceStandIn devices = app.startPlugs();
        livingRoomOnThePlug(devices);
        devices.device("plug-8c1f2a0001").online = false;
        app.relaunch("Remote");
        assertTrue(AppDriver.until(this::asksForAnotherDevice));
    }

    /**
     * A Wi-Fi plug as the room's default IR device: a key of the room's remote goes out through
     * that plug, with the key's frequency and data.
     */
    @Test
    public void keyOfTheRoomsRemoteGoesOutThroughTheRoomsPlug() throws Exception {
        stubdevice.PlugDeviceStandIn devices = app.startPlugs();
        livingRoomOnThePlug(devices);
        app.click(RemoteControlJobsTest.keyView(app.current.getWindow().getDecorView(), 800));
        List<com.alibaba.fastjson.JSONObject> sent = devices.device("plug-8c1f2a0001").irSent;
        assertTrue(AppDriver.until(() -> !sent.isEmpty()));
        assertEquals(38000, sent.get(0).getIntValue("freq"));
        assertArrayEquals(TV_POWER, java.util.Base64.getDecoder().decode(sent.get(0).getString("data")));
        // switched off, the plug does not answer the next key: the room asks for another device
        devices.device("plug-8c1f2a0001").online = false;
        app.click(RemoteControlJobsTest.keyView(app.current.getWindow().getDecorView(), 800));
        assertTrue(AppDriver.until(this::asksForAnotherDevice));
        // switched on again and picked there, it is connected and the next key reaches it
        devices.device("plug-8c1f2a0001").online = true;
        app.tapRow("Living room AC plug");
        app.click(RemoteControlJobsTest.keyView(app.current.getWindow().getDecorView(), 800));
        assertTrue(AppDriver.until(() -> sent.size() == 2));
    }

    /** The USB dongle, plugged in, is the IR device: a key of the room's remote is handed to it. */
    @Test
    public void keyGoesOutThroughThePluggedInDongle() throws Exception {
        tvInTheRoom();
        VariableManager.getInstance().setNeedShowWelcomePage(false);
        app.launch("Remote");
        stubdevice.IrLearnerStandIn.plugIn(context);
        app.follow();
        app.click(RemoteControlJobsTest.keyView(app.current.getWindow().getDecorView(), 800));
        assertTrue(AppDriver.until(() -> !stubdevice.IrLearnerStandIn.sent.isEmpty()));
        assertEquals(38000, stubdevice.IrLearnerStandIn.sent.get(0).getFreq());
        assertArrayEquals(TV_POWER, stubdevice.IrLearnerStandIn.sent.get(0).getData());
    }

    /** A room made from a template is stored and the appliance types open for it. */
    @Test
    public void roomIsAddedFromATemplate() throws Exception {
        openRooms();
        app.tap("Add");
        app.tap("Bedroom");
        app.tap("Ok");
        List<Scene> rooms = DbManager.getInstance().getScenes();
        assertEquals(2, rooms.size());
        assertEquals("Bedroom", rooms.get(1).getName());
        assertEquals(MachineTypeSelectActivity.class, app.current.getClass());
        assertEquals(rooms.get(1).getNo(), app.current.getIntent().getIntExtra("intent_params_scene_id", -1));
    }


    /** The data of the TV's power key. */
    static final byte[] TV_POWER = {0x23, 0x28, 0x11, (byte) 0x94, 0x02, 0x30, 0x06, (byte) 0x9A};

    /** A TV remote with a power key in the first room, as matching leaves it. */
    public static Remote tvInTheRoom() {
        InfraredCode code = new InfraredCode();
        code.setFreq(38000);
        code.setData(TV_POWER);
        RemoteKey power = new RemoteKey();
        power.setId(7001);
        power.setType(800);
        power.setName("Power");
        power.setInfrareds(Collections.singletonList(code));
        RemoteKey mute = new RemoteKey();
        mute.setId(7002);
        mute.setType(809);
        mute.setInfrareds(Collections.singletonList(code));
        mute.setRemote_id("50001");
        power.setRemote_id("50001");
        Remote tv = new Remote();
        tv.setId("50001");
        tv.setName("Living room TV");
        tv.setType(1);
        tv.setLayout_id(1);
        // the user made it himself (a DIY remote), so it is his to back up
        tv.setAuthor_id(1001);
        tv.setKeys(java.util.Arrays.asList(power, mute));
        Scene room = new Scene();
        room.setNo(0);
        room.setName("Living room");
        DbManager.getInstance().saveScene(room);
        DbManager.getInstance().saveRemote(tv, true);
        DbManager.getInstance().addRemoteToScene(room, tv);
        RemoteManager.getInstance().refresh();
        return tv;
    }

    /** Lets the app's background work run until the condition holds (at most 10 s). */
    private void until(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            app.follow();
        }
        assertTrue(app.current.getClass().getSimpleName() + " " + app.texts() + " " + app.server.table("settings"), done.getAsBoolean());
    }

    private com.alibaba.fastjson.JSONObject row(String table, String key, Object value) {
        for (Object o : app.server.table(table)) {
            com.alibaba.fastjson.JSONObject r = (com.alibaba.fastjson.JSONObject) o;
            if (String.valueOf(value).equals(r.getString(key))) {
                return r;
            }
        }
        return null;
    }

    /** The rooms and remotes are backed up to the cloud, then restored into an empty database. */
    @Test
    public void roomsAreBackedUpAndRestoredIntoAnEmptyDatabase() throws Exception {
        login();
        tvInTheRoom();
        VariableManager.getInstance().setNeedShowWelcomePage(false);
        app.launch("Mine");
        app.tap("Back up remotes");
        assertEquals(SceneRemoteSettingSyncActivity.class, app.current.getClass());
        app.click(R.id.imgbtn_right);
        app.tap("Ok");
        until(() -> row("remotes", "id", "50001") != null);
        until(() -> row("settings", "user_id", 1001).getJSONArray("scenes").getJSONObject(0).getString("name").equals("Living room"));
        assertEquals("50001", row("settings", "user_id", 1001).getJSONArray("scenes").getJSONObject(0).getJSONArray("remote_ids").getString(0));
        assertEquals(2, row("remotes", "id", "50001").getJSONArray("keys").size());

        emptyThePhone();
        app.tap("Cloud");
        app.click(R.id.imgbtn_right);
        app.tap("Ok");
        until(() -> DbManager.getInstance().getRemote("50001") != null);
        assertEquals("Living room", DbManager.getInstance().getScenes().get(0).getName());
        assertEquals(2, DbManager.getInstance().getRemote("50001").getKeys().size());
    }
}
