package com.ixtetro.wifi.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.elnotra.db.DbManager;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.rfdevice.RfModelItem;
import com.elnotra.util.IrSenderTest;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.util.UserDataManager;
import com.elnotra.util.VariableManager;
import com.elnotra.widget.material.Slider;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.icontrol.AppDriver;
import com.ixtetro.icontrol.DiyAndSceneJobsTest;
import com.ixtetro.icontrol.IxtetroDeviceAddActivity;
import com.ixtetro.icontrol.IxtetroMbIrConfigActivity;
import com.ixtetro.icontrol.IxtetroSocketSuperheatSettingActivity;
import com.ixtetro.icontrol.MachineTypeSelectActivity;
import com.ixtetro.icontrol.MbConfigIrChooseKeyActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.RemoteControlJobsTest;
import com.ixtetro.icontrol.RfDeviceRenameActivity;
import com.ixtetro.icontrol.RfSecurityHistoryActivity;
import com.ixtetro.icontrol.SelectKeyInfraredActivity;
import com.ixtetro.icontrol.UbangAddRfDeviceActivity;
import com.ixtetro.icontrol.UbangConfigTimerTaskActivity;
import com.ixtetro.icontrol.UbangFwUpateActivity;
import com.ixtetro.icontrol.UbangRfDoorMagCatchActivity;
import com.ixtetro.icontrol.UbangTimerTaskActivity;
import com.ixtetro.icontrol.WifiPlugShareActivity;
import com.ixtetro.icontrol.entity.RfSecurityEvent;
import com.ixtetro.icontrol.remote.RemoteManagerFragment;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.ubang.main.UbangMainActivity;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import stubdevice.PlugDeviceStandIn;

/**
 * The Wi-Fi plug and U-bang jobs from the app's start, against the plug device stand-in and the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+zh-rCN")
public class PlugJobsTest {

    private static final String HALL = "ubang-4e77b10001";
    private static final String HEATER = "plug-8c1f2a0107";
    private static final String FLAT = "ubang-4e77b10009";

    private AppDriver app;
    private PlugDeviceStandIn devices;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(false);
        devices = app.startPlugs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** Li Lei logs in on the stand-in server, kept as the login screen keeps him. */
    private UserInfo login() throws Exception {
        return app.logIn("13800000001", "remote123");
    }

    private static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        return AppDriver.until(condition);
    }

    private boolean hasRow(String table, String key, Object value) throws InterruptedException {
        return until(() -> {
            synchronized (app.server) {
                for (Object row : app.server.table(table)) {
                    if (value.equals(((JSONObject) row).get(key))) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    private WifiPlug addPlug(String token) throws InterruptedException {
        return addPlug(devices, token);
    }

    /** The plug as the add flow leaves it: connected, added to the phone's plugs and current. */
    public static WifiPlug addPlug(PlugDeviceStandIn devices, String token) throws InterruptedException {
        PlugDeviceStandIn.Device device = devices.device(token);
        WifiPlug plug = new WifiPlug();
        plug.setToken(token);
        plug.setName(device.name);
        plug.setMac(device.mac);
        plug.setDevice_type(device.deviceType);
        plug.setSub_type(device.subType);
        final AtomicReference<Boolean> connected = new AtomicReference<>();
        WifiPlugManager.getInstance().connect(plug, connected::set);
        assertTrue(PlugDeviceTest.waitFor(connected));
        WifiPlugManager.getInstance().addPlug(plug);
        WifiPlugManager.getInstance().setCurrentPlug(plug, true);
        return plug;
    }

    /** The plug's page, as the U-bang add opens it: UbangMainActivity with the plug's token. */
    private void openPlugPage(String token) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UbangMainActivity.class);
        intent.putExtra("intent_param_token", token);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RuntimeEnvironment.getApplication().startActivity(intent);
        app.follow();
        assertEquals(UbangMainActivity.class, app.current.getClass());
    }

    /** Picks an item of the plug page's menu. */
    private void menu(int itemRes) throws Exception {
        app.click(R.id.rlayout_right_btn);
        tapItem(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), app.current.getString(itemRes));
    }

    /** Taps the shown item of this list or grid that shows the text. */
    private void tapItem(AdapterView<?> list, String text) throws Exception {
        View row = AppDriver.rowOf(list, text);
        if (row == null) {
            throw new AssertionError("no item " + text + ": " + app.texts());
        }
        app.tapRow(row);
    }

    /** The Remote tab's fragment on the main screen. */
    private RemoteManagerFragment remoteTab() {
        for (Fragment f : ((FragmentActivity) app.current).getSupportFragmentManager().getFragments()) {
            if (f instanceof RemoteManagerFragment) {
                return (RemoteManagerFragment) f;
            }
        }
        throw new AssertionError("no Remote tab on " + app.current);
    }

    /** The Remote tab's left menu (the drawer's list), null until the tab has read the room's remotes and RF devices. */
    private ListView leftMenu() {
        return findIn(remoteTab().getView().findViewById(R.id.sliding_menu), ListView.class);
    }

    private boolean leftMenuLists(String text) {
        return leftMenu() != null && AppDriver.rowOf(leftMenu(), text) != null;
    }

    /** Clicks the view {@code id} (or the row, for 0) in the shown row of the list {@code listId} that shows this text. */
    private void tapInList(int listId, String text, int id) throws Exception {
        AdapterView<?> list = app.current.findViewById(listId);
        assertTrue("no row " + text + ": " + app.texts(), until(() -> AppDriver.rowOf(list, text) != null));
        View row = AppDriver.rowOf(list, text);
        app.click(id == 0 ? row : row.findViewById(id));
    }

    /** The grid tile showing this text on the appliance types' devices tab: its add button. */
    private void tapAddOf(int nameRes) throws Exception {
        app.tap("Smart devices");
        GridView grid = app.current.findViewById(R.id.grid_devices);
        String name = app.current.getString(nameRes);
        View tile = AppDriver.rowOf(grid, name);
        if (tile != null) {
            app.click(tile.findViewById(R.id.btn_add1));
            return;
        }
        throw new AssertionError("no tile " + name + ": " + app.texts());
    }

    /** The appliance types' devices tab → Wi-Fi plug → search → the new plug is found and added. */
    @Test
    public void plugIsFoundOnTheWifiAndAdded() throws Exception {
        login();
        // the plug waiting for a network has joined the home Wi-Fi
        devices.device("plug-8c1f2a0150").network = "HomeNet-5F";
        app.launch();
        // no room yet: the no-devices page's button
        app.tap("Add a remote");
        assertEquals(MachineTypeSelectActivity.class, app.current.getClass());
        tapAddOf(R.string.add_wifi_plug);
        assertEquals(IxtetroDeviceAddActivity.class, app.current.getClass());
        app.click(R.id.imgbtn_wifi_device_probe);
        tapInList(R.id.list_wifi_devices, "8C:1F:2A:00:01:50", R.id.btn_add);
        // connected (the plug told its firmware), kept on the phone and uploaded to Li Lei's account
        WifiPlug added = WifiPlugManager.getInstance().findWifiPlug("plug-8c1f2a0150");
        assertNotNull(added);
        assertEquals("TQ_WIFIPLG_V103_TJUB", added.getVersion());
        assertTrue(hasRow("plugs", "device_token", "plug-8c1f2a0150"));
    }
    /**
     * The Wi-Fi plug's add page starts on the form for the Wi-Fi the new plug is to join: the
     * phone's Wi-Fi and the password typed are sent to the plug, and the search then finds it.
     */
    @Test
    public void plugAddPageSendsTheWifiToTheNewPlug() throws Exception {
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities wifi = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet-5F");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.wifi.WifiManager.class)).setConnectionInfo(info);
        app.launch();
        // no room yet: the no-devices page's button
        app.tap("Add a remote");
        tapAddOf(R.string.add_wifi_plug);
        ((EditText) app.current.findViewById(R.id.edittext_wifi_password)).setText("sunflower88");
        app.tap("Connect");
        PlugDeviceStandIn.Device plug = devices.device("plug-8c1f2a0150");
        assertEquals("HomeNet-5F", plug.network);
        assertEquals("sunflower88", plug.password);
        assertTrue(until(() -> AppDriver.findList(app.current.findViewById(R.id.list_wifi_devices), "8C:1F:2A:00:01:50") != null));
    }

    /**
     * The U-bang add page in direct mode → search → the gateway offering its access point →
     * log in on its page → the gateway is set up on its own access point, kept and its page opened.
     */
    @Test
    public void ubangIsAddedInDirectModeAfterLoggingIn() throws Exception {
        app.launch();
        // no room yet: the no-devices page's button
        app.tap("Add a remote");
        tapAddOf(R.string.ubang_menu);
        assertEquals(IxtetroDeviceAddActivity.class, app.current.getClass());
        app.tap(app.current.getString(R.string.ubang_direct_mode));
        app.click(R.id.imgbtn_wifi_device_probe);
        tapInList(R.id.list_wifi_devices, "4E:77:B1:00:00:20", R.id.btn_add);
        ((EditText) app.current.findViewById(R.id.editText_tiqia_login_email)).setText("13800000001");
        ((EditText) app.current.findViewById(R.id.editText_tiqia_login_password)).setText("remote123");
        app.tap("Log in");
        assertTrue(until(() -> app.current instanceof UbangMainActivity));
        assertEquals("ubang-4e77b10020", app.current.getIntent().getStringExtra("intent_param_token"));
        PlugDeviceStandIn.Device gateway = devices.device("ubang-4e77b10020");
        assertFalse(gateway.accessPoint);
        assertEquals(gateway.apSsid(), gateway.network);
        assertNotNull(WifiPlugManager.getInstance().findWifiPlug("ubang-4e77b10020"));
        // The user has no room yet; the timer task's "IR remote" key choice opens the appliance types
        tapItem((AdapterView<?>) app.current.findViewById(R.id.grdview_control), app.current.getString(R.string.adapter_control_timer));
        app.tap("Add a timer task");
        app.tap("Key to send");
        assertEquals(SelectKeyInfraredActivity.class, app.current.getClass());
        app.tap("IR remote");
        assertEquals(MachineTypeSelectActivity.class, app.current.getClass());
    }

    /**
     * A gateway with an RF device added from the no-devices page of a user with no room: back
     * on the main screen, the Remote page shows that device without a tap.
     */
    @Test
    public void ubangAddedFromTheNoDevicesPageShowsItsRfDevice() throws Exception {
        // the new gateway has a colour light paired to it
        devices.device("ubang-4e77b10020").rfDevices.add(devices.device(HALL).rfDevices.get(5));
        login();
        app.launch();
        app.tap("Add a remote");
        tapAddOf(R.string.ubang_menu);
        app.tap(app.current.getString(R.string.ubang_direct_mode));
        app.click(R.id.imgbtn_wifi_device_probe);
        tapInList(R.id.list_wifi_devices, "4E:77:B1:00:00:20", R.id.btn_add);
        assertTrue(until(() -> app.current instanceof UbangMainActivity));
        assertTrue(until(() -> !RfDeviceManager.getInstance().getDevices().isEmpty()));
        // Back to the appliance types, and back to the main screen
        app.back();
        app.back();
        assertTrue(app.texts().toString(), until(() -> app.visible(RemoteManagerFragment.class)));
        TextView title = remoteTab().getView().findViewById(R.id.txtview_title);
        assertEquals(RfDeviceManager.getInstance().getDevices().get(0).getModel(), title.getText().toString());
    }

    /**
     * The main screen opened from the plug notification lists the account's Wi-Fi plugs (the
     * one on this phone and the one the server adds); a tap on a plug opens its row on the details
     * the plug told.
     */
    @Test
    @Config(qualifiers = "+h2000dp")
    public void plugListShowsTheAccountsPlugsAndOpensOne() throws Exception {
        openThePlugListWithASecondPlugOnTheServer();
        final ListView list = app.current.findViewById(R.id.listview_wifiplug);
        assertTrue(until(() -> list.getAdapter().getCount() == 2
                && "plug-8c1f2a0177".equals(((WifiPlug) list.getAdapter().getItem(1)).getToken())));
        // the rows are laid out on the next frames
        app.follow();
        assertTrue(app.shows("Living room AC plug"));
        assertTrue(app.shows("Kitchen plug"));
        int livingRow = ((WifiPlug) list.getAdapter().getItem(0)).getToken().equals("plug-8c1f2a0001") ? 0 : 1;
        View row = list.getChildAt(livingRow - list.getFirstVisiblePosition());
        com.andexert.expandablelayout.library.ExpandableLayoutItem item = (com.andexert.expandablelayout.library.ExpandableLayoutItem)
                row.findViewWithTag(com.andexert.expandablelayout.library.ExpandableLayoutItem.class.getName());
        assertFalse(item.isOpened());
        app.tapRow(row);
        // the row opens on the plug's details the plug told when the list connected to it
        assertTrue(item.isOpened());
        assertEquals("192.168.1.10", ((TextView) item.findViewById(R.id.txt_wifiplug_ip)).getText().toString());
        // (the list may have put the server's newer firmware on it meanwhile)
        assertTrue(((TextView) item.findViewById(R.id.txt_wifiplug_version)).getText().toString().startsWith("TQ_WIFIPLG_V"));
    }

    /**
     * Logs in, adds the living-room plug on this phone and a second plug (the kitchen's) to Li
     * Lei's plug account on the server, and opens the main screen from the plug notification.
     */
    private void openThePlugListWithASecondPlugOnTheServer() throws Exception {
        login();
        app.launch();
        addPlug("plug-8c1f2a0001");
        putOnTheServer("plug-8c1f2a0177", "Kitchen plug");
        openThePlugList();
    }

    /** Adds the plug to Li Lei's plugs, kept under his plug account on the server. */
    private void putOnTheServer(String token, String name) {
        JSONObject plug = new JSONObject();
        plug.put("user_token", "tk-alice-5d21c8");
        plug.put("device_token", token);
        plug.put("device_name", name);
        plug.put("device_type", 0);
        plug.put("group", 1);
        synchronized (app.server) {
            app.server.table("plugs").add(plug);
        }
    }

    /** The main screen opened from the plug notification. */
    private void openThePlugList() throws Exception {
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), com.ixtetro.icontrol.BaseRemoteActivity.class);
        notification.putExtra("isShowingWifiPlug", true);
        app.open(notification);
    }

    /** A user whose plugs are only on the server logs in on the Mine tab; the plug list's first opening lists them. */
    @Test
    @Config(qualifiers = "+h2000dp")
    public void plugListOpenedFirstAfterTheLoginShowsTheServersPlugs() throws Exception {
        putOnTheServer("plug-8c1f2a0177", "Kitchen plug");
        app.logInFromTheMineTab("13800000001", "remote123");
        openThePlugList();
        final ListView list = app.current.findViewById(R.id.listview_wifiplug);
        assertTrue(until(() -> list.getAdapter().getCount() == 2));
        app.follow();
        assertNotNull(AppDriver.rowOf(list, "Living room AC plug"));
        assertNotNull(AppDriver.rowOf(list, "Kitchen plug"));
    }

    /** A plug of the list, tapped, opens its page, whose controls are the plug's own. */
    @Test
    @Config(qualifiers = "+h2000dp")
    public void plugOfTheListOpensItsControls() throws Exception {
        openThePlugListWithASecondPlugOnTheServer();
        app.tapRow("Kitchen plug");
        assertEquals(UbangMainActivity.class, app.current.getClass());
        assertTrue(app.texts().toString(), app.shows("Kitchen plug"));
        assertEquals("plug-8c1f2a0177", WifiPlugManager.getInstance().getCurrentData().getWifiPlug().getToken());
        tapItem((AdapterView<?>) app.current.findViewById(R.id.grdview_control), app.current.getString(R.string.adapter_control_timer));
        assertEquals(UbangTimerTaskActivity.class, app.current.getClass());
    }

    /** A plug delete the server refuses (the account no longer holds it) shows "delete failed" and keeps the plug. */
    @Test
    @Config(qualifiers = "+h2000dp")
    public void plugDeleteTheServerRefusesKeepsThePlug() throws Exception {
        openThePlugListWithASecondPlugOnTheServer();
        app.tapRow("Kitchen plug");
        synchronized (app.server) {
            app.server.table("plugs").clear();
        }
        menu(R.string.confirm_delete);
        assertTrue(until(() -> org.robolectric.shadows.ShadowToast.showedToast(app.current.getString(R.string.DownDiyActivity_delete_failure))));
        assertNotNull(WifiPlugManager.getInstance().findWifiPlug("plug-8c1f2a0177"));
    }

    /** A plug deleted from its page leaves the plug list under it at once; the other plug stays, and the last leaves no row. */
    @Test
    @Config(qualifiers = "+h2000dp")
    public void plugDeletedFromItsPageLeavesTheListAtOnce() throws Exception {
        openThePlugListWithASecondPlugOnTheServer();
        app.tapRow("Kitchen plug");
        menu(R.string.confirm_delete);
        assertTrue(until(() -> org.robolectric.shadows.ShadowToast.showedToast(app.current.getString(R.string.DownDiyActivity_delete_success))));
        assertTrue(until(() -> app.current instanceof com.ixtetro.icontrol.BaseRemoteActivity));
        app.follow();
        AdapterView<?> list = app.current.findViewById(R.id.listview_wifiplug);
        assertNotNull(AppDriver.rowOf(list, "Living room AC plug"));
        assertNull(AppDriver.rowOf(list, "Kitchen plug"));
        // the last plug deleted leaves no row
        app.tapRow("Living room AC plug");
        menu(R.string.confirm_delete);
        assertTrue(until(() -> app.current instanceof com.ixtetro.icontrol.BaseRemoteActivity));
        app.follow();
        assertNull(AppDriver.rowOf(list, "Living room AC plug"));
    }

    /**
     * On a phone with its own IR emitter, the plug chosen as IR driver is deleted from its
     * page; after a new start a key goes out through the phone's emitter.
     */
    @Test
    @Config(qualifiers = "+h2000dp", shadows = IrSenderTest.ShadowIrEmitter.class)
    public void irDriverPlugDeletedLeavesTheKeysToThePhonesEmitter() throws Exception {
        login();
        DiyAndSceneJobsTest.tvInTheRoom();
        app.launch();
        addPlug("plug-8c1f2a0001");
        app.tap("Mine");
        app.click(R.id.img_setting);
        app.tap("IR driver", "Living room AC plug");
        openThePlugList();
        app.tapRow("Living room AC plug");
        menu(R.string.confirm_delete);
        assertTrue(until(() -> app.current instanceof com.ixtetro.icontrol.BaseRemoteActivity));
        IrSenderTest.ShadowIrEmitter.patterns.clear();
        app.relaunch("Remote");
        app.click(RemoteControlJobsTest.keyView(app.current.getWindow().getDecorView(), 800));
        assertTrue(until(() -> !IrSenderTest.ShadowIrEmitter.patterns.isEmpty()));
    }

    /**
     * A gateway deleted from its page takes its RF devices off the Remote tab's menu, at
     * once and after a new start; another gateway's RF device stays.
     */
    @Test
    public void gatewayDeletedFromItsPageTakesItsRfDevicesOffTheMenu() throws Exception {
        login();
        app.launch();
        for (String gateway : new String[] {FLAT, HALL}) {
            addPlug(gateway);
            openPlugPage(gateway);
            app.back();
        }
        String hallSwitch = hallDevice(74).getModel();
        String flatDevice = RfDeviceManager.getInstance().getDevices(FLAT).get(0).getModel();
        assertTrue(until(() -> leftMenuLists(flatDevice) && leftMenuLists(hallSwitch)));
        openPlugPage(HALL);
        menu(R.string.confirm_delete);
        assertTrue(until(() -> app.current instanceof com.ixtetro.icontrol.BaseRemoteActivity));
        assertTrue(until(() -> leftMenuLists(flatDevice) && !leftMenuLists(hallSwitch)));
        app.relaunch();
        assertTrue(until(() -> leftMenuLists(flatDevice) && !leftMenuLists(hallSwitch)));
    }

    /**
     * With the gateway's RF devices in the Remote tab's menu, the room's only remote
     * deleted from its menu leaves the page to the first RF device.
     */
    @Test
    public void roomsOnlyRemoteDeletedShowsTheFirstRfDevice() throws Exception {
        login();
        DiyAndSceneJobsTest.tvInTheRoom();
        app.launch();
        addPlug(HALL);
        openPlugPage(HALL);
        app.back();
        assertTrue(until(() -> leftMenuLists(hallDevice(74).getModel())));
        TextView title = remoteTab().getView().findViewById(R.id.txtview_title);
        assertEquals("Living room TV", title.getText().toString());
        app.click(remoteTab().getView().findViewById(R.id.rlayout_right_btn));
        app.tapRow(AppDriver.rowOf(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Delete"));
        assertTrue(until(() -> !leftMenuLists("Living room TV")));
        assertEquals(RfDeviceManager.getInstance().getDevices().get(0).getModel(), title.getText().toString());
    }

    /**
     * With the gateway's RF devices in the Remote tab's menu, an empty room picked there
     * shows the first RF device's page, headed with that room's name.
     */
    @Test
    public void emptyRoomPickedShowsTheRfPageUnderItsName() throws Exception {
        login();
        DiyAndSceneJobsTest.tvInTheRoom();
        app.launch();
        AppDriver.addRoom(1, "Byre");
        addPlug(HALL);
        openPlugPage(HALL);
        app.back();
        assertTrue(until(() -> leftMenuLists(hallDevice(74).getModel())));
        app.tapInLeftMenu("Byre");
        View page = remoteTab().getView();
        assertEquals(RfDeviceManager.getInstance().getDevices().get(0).getModel(),
                ((TextView) page.findViewById(R.id.txtview_title)).getText().toString());
        assertEquals("Byre", ((TextView) page.findViewById(R.id.txtview_scene_name)).getText().toString());
    }

    /** With no room at all, the last gateway deleted from its page leaves the no-devices page at once. */
    @Test
    public void lastGatewayDeletedWithNoRoomShowsTheNoDevicesPage() throws Exception {
        pickRfDeviceOnTheRemoteTab(74, "the gateway's switch is read from it");
        openPlugPage(HALL);
        menu(R.string.confirm_delete);
        assertTrue(until(() -> app.current instanceof com.ixtetro.icontrol.BaseRemoteActivity));
        assertTrue(until(() -> app.visible(com.ixtetro.icontrol.nonedevice.NoneDevicesFragment.class)));
    }

    /** The page of Li Lei's own plug, connected, tells him no lack of permission. */
    @Test
    @Config(qualifiers = "+h2000dp")
    public void ownPlugsPageSaysNothingOfPermission() throws Exception {
        openThePlugListWithASecondPlugOnTheServer();
        assertTrue(until(() -> app.shows("Living room AC plug")));
        app.tapRow("Living room AC plug");
        // connected: the page's connection notice has gone
        assertTrue(until(() -> app.current.findViewById(R.id.llayout_connect_state).getVisibility() == View.GONE));
        assertFalse(app.shows(app.current.getString(R.string.ubang_connect_no_permission)));
    }

    /**
     * The plug list starts the socket service, which connects each plug of the phone in the
     * background: the plug's new name, told by the plug, is kept on the phone and shown in the list.
     */
    @Test
    @Config(qualifiers = "+h2000dp")
    public void socketServiceConnectsThePlugsAndKeepsTheirInfo() throws Exception {
        login();
        app.launch();
        addPlug("plug-8c1f2a0001");
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), com.ixtetro.icontrol.BaseRemoteActivity.class);
        notification.putExtra("isShowingWifiPlug", true);
        app.open(notification);
        assertTrue(app.shows("Living room AC plug"));
        // renamed on the plug itself meanwhile
        devices.device("plug-8c1f2a0001").name = "Den plug";
        app.runServices();
        assertTrue(until(() -> "Den plug".equals(WifiPlugManager.getInstance().findWifiPlug("plug-8c1f2a0001").getName())));
        assertEquals(1, WifiPlugManager.getInstance().findWifiPlug("plug-8c1f2a0001").getState());
        app.follow();
        assertTrue(app.shows("Den plug"));
    }

    /** The plug's page renames it on the device and on the server. */
    @Test
    public void plugPageRenamesTheGateway() throws Exception {
        login();
        app.launch();
        addPlug(HALL);
        openPlugPage(HALL);
        menu(R.string.public_rename);
        EditText name = findIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        name.setText("Porch gateway");
        app.tap(app.current.getString(R.string.confirm));
        assertEquals("Porch gateway", devices.device(HALL).name);
        assertTrue(app.shows("Porch gateway"));
        assertTrue(hasRow("plugs", "device_name", "Porch gateway"));
    }

    /** The firmware page offers the server's newer firmware and puts it on the gateway. */
    @Test
    public void firmwarePageUpgradesTheGateway() throws Exception {
        login();
        app.launch();
        addPlug(HALL);
        openPlugPage(HALL);
        menu(R.string.get_firmware_info);
        assertEquals(UbangFwUpateActivity.class, app.current.getClass());
        app.tap("Update");
        assertEquals(35, devices.device(HALL).version);
    }

    /**
     * The over-heat page sets the plug's limit from the slider (45 degrees + its value); Set
     * with the slider untouched keeps the shown 55 degrees, not 0.
     */
    @Test
    public void superheatPageSetsThePlugsLimit() throws Exception {
        login();
        app.launch();
        addPlug(HEATER);
        openPlugPage(HEATER);
        menu(R.string.ixtetro_wifiplug_superheat_setting);
        assertEquals(IxtetroSocketSuperheatSettingActivity.class, app.current.getClass());
        app.tap("Edit");
        app.tap("Set");
        assertTrue(until(() -> devices.device(HEATER).superheat == 550));
        assertTrue(until(() -> app.shows("Edit")));
        app.tap("Edit");
        ((Slider) app.current.findViewById(R.id.slider)).setValue(20);
        app.tap("Set");
        assertTrue(until(() -> devices.device(HEATER).superheat == 650));
    }

    /** The plug page's share control asks the server for a temporary account and shows its code. */
    @Test
    public void shareControlShowsATemporaryCode() throws Exception {
        login();
        app.launch();
        addPlug(HALL);
        openPlugPage(HALL);
        tapItem((AdapterView<?>) app.current.findViewById(R.id.grdview_control), app.current.getString(R.string.adapter_control_share));
        assertEquals(WifiPlugShareActivity.class, app.current.getClass());
        app.tap("Get a temporary account code");
        String shown = ((TextView) app.current.findViewById(R.id.text_code)).getText().toString();
        String code = null;
        synchronized (app.server) {
            for (Object row : app.server.table("plug_shares")) {
                JSONObject share = (JSONObject) row;
                if (HALL.equals(share.getString("device_token")) && !"408213".equals(share.getString("code"))) {
                    code = share.getString("code");
                }
            }
        }
        assertNotNull("a new temporary account on the server", code);
        assertTrue(shown, shown.contains(code));
    }

    /** A door sensor's alarm reported by the gateway shows in the door tab's history. */
    @Test
    public void doorAlarmShowsInTheHistory() throws Exception {
        login();
        devices.setEventSink(event -> {
            synchronized (app.server) {
                app.server.table("rf_events").add(event);
            }
        });
        byte[] door = java.util.Base64.getDecoder().decode("Gis8TQM=");
        assertNotNull(devices.alarm(HALL, door));
        app.launch();
        addPlug(HALL);
        openPlugPage(HALL);
        app.tap("History");
        assertEquals(RfSecurityHistoryActivity.class, app.current.getClass());
        ListView history = app.current.findViewById(R.id.list_security_event);
        boolean listed = false;
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            listed |= java.util.Arrays.equals(door, ((RfSecurityEvent) history.getAdapter().getItem(i)).getRf_device());
        }
        assertTrue(listed);
    }

    /** The gateway's RF device of this type, as the phone read it from the gateway. */
    private static RfDevice hallDevice(int type) {
        RfDevice found = null;
        for (RfDevice device : RfDeviceManager.getInstance().getDevices(HALL)) {
            if (device.getType() == type) {
                found = device;
            }
        }
        return found;
    }

    /** Adds the gateway for a logged-in user, reads its RF devices on its page and picks the one of this type in the Remote tab's menu. */
    private RfDevice pickRfDeviceOnTheRemoteTab(int type, String read) throws Exception {
        login();
        Activity main = app.launch();
        addPlug(HALL);
        // the gateway's page reads its RF devices; the Remote tab's menu lists them
        openPlugPage(HALL);
        app.back();
        RfDevice device = hallDevice(type);
        assertNotNull(read, device);
        app.tapInLeftMenu(device.getModel());
        return device;
    }

    /** The gateway's colour light, picked in the Remote tab's menu, is switched on and set to a colour. */
    @Test
    public void rfLightFromTheRemoteTabTurnsOnAndTakesAColour() throws Exception {
        RfDevice light = pickRfDeviceOnTheRemoteTab(4, "the gateway's light is read from it");
        app.tap("Power");
        View wheel = app.current.findViewById(R.id.color_select_view);
        float x = wheel.getWidth() - 2;
        float y = wheel.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.follow();
        PlugDeviceStandIn.RfDevice lamp = devices.device(HALL).rf(light.getAddress());
        assertTrue(lamp.power);
        assertEquals((byte) 0x80, lamp.mode);
        assertTrue("a red hue at the wheel's right edge", (lamp.red & 0xff) > 200 && (lamp.blue & 0xff) < 60);
    }

    /** The gateway's RF switch, picked in the Remote tab's menu, is switched on and off. */
    @Test
    public void rfSwitchFromTheRemoteTabSwitchesItsPower() throws Exception {
        RfDevice socket = pickRfDeviceOnTheRemoteTab(74, "the gateway's switch is read from it");
        PlugDeviceStandIn.RfDevice relay = devices.device(HALL).rf(socket.getAddress());
        app.click(R.id.txtview_switch_on);
        assertTrue(relay.power);
        app.click(R.id.txtview_switch_off);
        assertFalse(relay.power);
    }

    /**
     * The gateway's RF switch, which the server's data doesn't hold, renamed from its page:
     * the Remote tab's menu lists it under the new name, also after a new start.
     */
    @Test
    public void rfSwitchRenamedFromItsPageKeepsTheName() throws Exception {
        pickRfDeviceOnTheRemoteTab(74, "the gateway's switch is read from it");
        app.click(remoteTab().getView().findViewById(R.id.rlayout_right_btn));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        app.click(AppDriver.findByText(menu.getContentView(), app.current.getString(R.string.public_rename)));
        assertEquals(RfDeviceRenameActivity.class, app.current.getClass());
        ((EditText) app.current.findViewById(R.id.editview_remark)).setText("Loft fan relay");
        app.click(R.id.rlayout_right_btn);
        assertTrue(until(() -> app.current instanceof com.ixtetro.icontrol.BaseRemoteActivity && leftMenuLists("Loft fan relay")));
        app.relaunch();
        assertTrue(until(() -> leftMenuLists("Loft fan relay")));
    }

    /**
     * The gateway's timer page adds a delay timer whose action, picked on the key page, is
     * an RF command to the gateway's light; the gateway keeps the timer.
     */
    @Test
    public void timerPageAddsADelayTimerWithAnRfCommand() throws Exception {
        login();
        app.launch();
        addPlug(HALL);
        openPlugPage(HALL);
        tapItem((AdapterView<?>) app.current.findViewById(R.id.grdview_control), app.current.getString(R.string.adapter_control_timer));
        assertEquals(UbangTimerTaskActivity.class, app.current.getClass());
        app.tap("Add a timer task");
        Activity config = app.current;
        assertEquals(UbangConfigTimerTaskActivity.class, config.getClass());
        app.click(R.id.text_late);
        app.click(R.id.imgbtn_time_right);
        // a number too long for the minutes, typed in, leaves them as they were
        app.click(R.id.text_time);
        ((android.widget.EditText) config.findViewById(R.id.edittext_time)).setText("99999999999");
        app.tap("Key to send");
        Activity select = app.current;
        assertEquals(SelectKeyInfraredActivity.class, select.getClass());
        tapItem((AdapterView<?>) select.findViewById(R.id.list_rf_devices), hallDevice(4).getModel());
        AdapterView<?> commands = select.findViewById(R.id.list_remotes);
        assertTrue(until(() -> commands.getChildCount() > 0));
        app.tapRow(commands.getChildAt(0));
        assertTrue(select.isFinishing());
        app.tap("Save");
        assertTrue(until(() -> devices.device(HALL).timers.size() == 1));
        JSONObject timer = devices.device(HALL).timers.get(0);
        assertEquals(1, timer.getIntValue("timerType"));
        assertEquals(1208, timer.getJSONObject("action").getIntValue("id"));
        // The list's row shows the minutes left (31, less the seconds gone since the save)
        assertEquals(UbangTimerTaskActivity.class, app.follow().getClass());
        assertTrue(app.texts().toString(), until(() -> app.shows("Delay 31 min") || app.shows("Delay 30 min")));
    }

    /** A new door sensor is paired to the gateway from its page and kept under the name given. */
    @Test
    public void doorSensorIsPairedToTheGatewayAndNamed() throws Exception {
        login();
        app.launch();
        addPlug(HALL);
        openPlugPage(HALL);
        // the new sensor is pressed near the gateway
        final byte[] sensor = {0x5a, 0x11, 0x22, 0x44, 3};
        devices.trigger(HALL, sensor, 3, 433);
        tapItem((AdapterView<?>) app.current.findViewById(R.id.grdview_control), app.current.getString(R.string.adapter_control_rf));
        assertEquals(UbangAddRfDeviceActivity.class, app.current.getClass());
        GridView types = app.current.findViewById(R.id.grid_type);
        int door = -1;
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (((RfModelItem) types.getAdapter().getItem(i)).getType() == 3) {
                door = i;
            }
        }
        final int doorTile = door;
        assertTrue(until(() -> types.getChildCount() > doorTile));
        app.tapRow(types.getChildAt(door - types.getFirstVisiblePosition()));
        assertEquals(UbangRfDoorMagCatchActivity.class, app.current.getClass());
        assertNotNull("the gateway caught the sensor", devices.device(HALL).rf(sensor));
        EditText name = findIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        name.setText("Back door");
        app.tap(app.current.getString(R.string.public_ok));
        RfDevice kept = null;
        for (RfDevice device : RfDeviceManager.getInstance().getDevices(HALL)) {
            if (java.util.Arrays.equals(sensor, device.getAddress())) {
                kept = device;
            }
        }
        assertNotNull(kept);
        assertEquals("Back door", kept.getModel());
    }

    /**
     * The multi-button panel's first IR slot takes a remote's key (remote, then key, on their
     * pages); the device keeps the key's signal under that slot.
     */
    @Test
    public void panelSlotTakesARemotesKey() throws Exception {
        login();
        app.launch();
        // a TV remote with its power key in the current room, as adding a remote leaves it
        Remote tv = new Remote();
        tv.setId("r-tv-77");
        tv.setType(2);
        tv.setModel("TV-77");
        RemoteKey power = new RemoteKey();
        power.setId(7701);
        power.setType(800);
        power.setName("power");
        InfraredCode code = new InfraredCode();
        code.setKey_id(7701);
        code.setKey_type(800);
        code.setFreq(38000);
        code.setData(new byte[]{9, 8, 7, 6});
        power.setInfrareds(Collections.singletonList(code));
        tv.setKeys(Collections.singletonList(power));
        if (RemoteManager.getInstance().getCurrentScene() == null) {
            Scene room = new Scene();
            room.setNo(1);
            room.setName("Living room");
            DbManager.getInstance().saveScene(room);
            RemoteManager.getInstance().reloadData();
            RemoteManager.getInstance().setCurrentScene(RemoteManager.getInstance().getScenes().get(0));
        }
        DbManager.getInstance().saveRemote(tv, false);
        DbManager.getInstance().addRemoteToScene(RemoteManager.getInstance().getCurrentScene(), tv);
        RemoteManager.getInstance().reloadData();
        WifiPlug panel = addPlug(HEATER);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IxtetroMbIrConfigActivity.class);
        intent.putExtra("mb", com.alibaba.fastjson.JSON.toJSONString(panel));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RuntimeEnvironment.getApplication().startActivity(intent);
        Activity config = app.follow();
        assertEquals(IxtetroMbIrConfigActivity.class, config.getClass());
        app.tap("Not set");
        Activity remotes = app.current;
        tapInList(R.id.lst_remotes, RemoteNameUtil.getRemoteName(tv), 0);
        Activity keys = app.current;
        assertEquals(MbConfigIrChooseKeyActivity.class, keys.getClass());
        tapInList(R.id.lst_keys, RemoteNameUtil.getKeyName(800), 0);
        app.tap("Ok");
        assertTrue(until(() -> devices.device(HEATER).irKeys.containsKey(0)));
        assertEquals(800, devices.device(HEATER).irKeys.get(0).getIntValue("type"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T findIn(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findIn(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
