package com.ixtetro.icontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnotra.db.DbManager;
import com.elnotra.standard.StandardKeys;
import com.elnotra.standardremote.StandardRemoteInfoActivity;
import com.elnotra.standardremote.StandardRemoteManager;
import com.elnotra.util.ClickUtil;
import com.elnotra.util.IrSenderTest;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoginWarnDialog;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.tv.entity.ChannelConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;


/**
 * Adding a remote from the appliance types the first run opens: type, brand, matching, the
 * remote in the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {IrSenderTest.ShadowIrEmitter.class, AddRemoteJobsTest.ShadowStillAnimation.class})
public class AddRemoteJobsTest {

    /**
     * The matching screens mark the key to test with an endless animation; under Robolectric each
     * frame of it advances the clock, so the looper would never be idle. Here animations end at once.
     */
    @Implements(Animation.class)
    public static class ShadowStillAnimation {
        @Implementation
        protected boolean getTransformation(long currentTime, Transformation outTransformation) {
            return false;
        }
    }

    private AppDriver app;

    /** ClickUtil keeps the last tap's clock time statically; each test's clock starts again at zero. */
    @Before
    public void forgetTheLastTap() throws Exception {
        Field last = ClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    @After
    public void close() {
        app.close();
    }

    /** First run: Agree, then the appliance types. */
    private void startAtTheTypes() throws Exception {
        app = new AppDriver(true);
        app.launch("Agree");
        assertEquals(MachineTypeSelectActivity.class, app.current.getClass());
    }

    private void search(int input, String text) throws Exception {
        ((EditText) app.current.findViewById(input)).setText(text);
        app.follow();
    }

    /** The TV tile opens the brand list for type 1, filled with the server's brands. */
    @Test
    public void tvTypeOpensItsBrandList() throws Exception {
        startAtTheTypes();
        app.tap("TV");
        assertEquals(BrandSelectActivity.class, app.current.getClass());
        assertEquals(1, app.current.getIntent().getIntExtra("intent_params_machine_type", 0));
        assertTrue(app.texts().toString(), app.shows("Airmate"));
    }

    /** The keyword keeps the brands that contain it; the letter bar scrolls to its letter. */
    @Test
    public void brandSearchAndLetterBar() throws Exception {
        startAtTheTypes();
        app.tap("TV");
        AdapterView<?> brands = app.current.findViewById(R.id.listview_brand_select);
        assertEquals(0, brands.getFirstVisiblePosition());
        app.click(AppDriver.findByText(app.current.findViewById(R.id.linearlayout_first_char_select), "S"));
        assertTrue(brands.getFirstVisiblePosition() > 0);
        assertTrue(app.texts().toString(), app.shows("Sony"));
        search(R.id.edittext_search_input, "son");
        assertTrue(app.shows("Sony"));
        assertTrue(app.shows("Epson"));
        assertFalse(app.shows("Airmate"));
    }

    /**
     * A Sony TV; its test key sends IR, the user confirms it: the whole remote is downloaded
     * from the server, stored with its keys, and the new room screen opens to hold it.
     */
    @Test
    public void exactMatchDownloadsAndStoresTheConfirmedRemote() throws Exception {
        startAtTheTypes();
        app.tap("TV");
        search(R.id.edittext_search_input, "son");
        app.tapRow("Sony");
        assertEquals(NewExactMatchRemoteActivity.class, app.current.getClass());
        int sent = IrSenderTest.ShadowIrEmitter.patterns.size();
        app.tap("Power");
        assertEquals(sent + 1, IrSenderTest.ShadowIrEmitter.patterns.size());
        assertEquals(null, stored("10001"));

        app.tap(app.current.getString(R.string.public_yes));
        assertEquals(AddSceneActivity.class, app.current.getClass());
        Remote remote = stored("10001");
        assertEquals(1, remote.getBrand_id());
        assertEquals(13, remote.getKeys().size());
        assertEquals("10001", app.server.table("downloads").getJSONObject(0).getString("remote_id"));
    }

    private static Remote stored(String id) {
        for (Remote r : DbManager.getInstance().getAllRemotes()) {
            if (id.equals(r.getId())) {
                return r;
            }
        }
        return null;
    }

    /**
     * A light of a brand without a key library goes to auto matching: the server's candidates
     * arrive by page, the first one's test key is sent at once, Yes keeps it with its keys.
     */
    @Test
    public void autoMatchKeepsTheCandidateThatWorks() throws Exception {
        startAtTheTypes();
        app.tap("Light");
        search(R.id.edittext_search_input, "phil");
        int sent = IrSenderTest.ShadowIrEmitter.patterns.size();
        app.tapRow("Philips");
        assertEquals(AutoMatchRemoteActivity.class, app.current.getClass());
        assertEquals(sent + 1, IrSenderTest.ShadowIrEmitter.patterns.size());

        app.tap("It works");
        assertEquals(AddSceneActivity.class, app.current.getClass());
        assertEquals("10046", app.current.getIntent().getStringExtra("intent_params_selected_remote_id"));
        Remote remote = stored("10046");
        assertEquals(8, remote.getType());
        assertEquals(6, remote.getKeys().size());
    }

    /**
     * Every candidate refused, the model the user types is reported to the server and the
     * library opens searched by it.
     */
    @Test
    public void unmatchedModelIsReported() throws Exception {
        startAtTheTypes();
        app.tap("TV");
        search(R.id.edittext_search_input, "son");
        app.tapRow("Sony");
        for (int i = 0; i < 5 && app.current instanceof NewExactMatchRemoteActivity; i++) {
            app.tap("Power", app.current.getString(R.string.public_no));
        }
        assertEquals(ExactMatchFailedActivity.class, app.current.getClass());
        ((EditText) app.current.findViewById(R.id.editText_exact_match_failed_model)).setText("KDL-40");
        app.tap("Send feedback");

        JSONObject report = app.server.table("reports").getJSONObject(0);
        assertEquals("missing_model", report.getString("kind"));
        assertEquals("KDL-40", report.getString("model"));
        assertEquals(1, report.getIntValue("brand_id"));
        assertEquals(RemotesLibActivity.class, app.current.getClass());
        assertTrue(app.texts().toString(), app.shows("SonyTV KDL-40"));
    }

    /** The search bar opens the library with the server's remotes; a picked one is downloaded and stored. */
    @Test
    public void libraryRemoteIsDownloadedAndStored() throws Exception {
        startAtTheTypes();
        app.tap("Search the remote library");
        assertEquals(RemotesLibActivity.class, app.current.getClass());
        app.tapRow("Haier YBHA1F");
        app.tap("OK");

        assertEquals(AddSceneActivity.class, app.current.getClass());
        assertEquals(5, stored("10029").getKeys().size());
        assertEquals("10029", app.server.table("downloads").getJSONObject(0).getString("remote_id"));
    }

    /**
     * A new user's first remote goes in the room he makes for it, which the main screen shows
     * with that remote.
     */
    @Test
    public void firstRemoteGoesInTheRoomMadeForIt() throws Exception {
        startAtTheTypes();
        app.tap("Search the remote library");
        app.tapRow("Haier YBHA1F");
        app.tap("OK");
        app.tap("Living room");
        app.tap("Ok");

        assertEquals(BaseRemoteActivity.class, app.current.getClass());
        Scene room = DbManager.getInstance().getScenes().get(0);
        assertEquals("Living room", room.getName());
        assertEquals("10029", room.getRemotes().get(0).getId());
        assertEquals("10029", RemoteManager.getInstance().getCurrentRemote().getId());
        // The cloud copy is now old, so the page brings the sync prompt
        assertTrue(app.texts().toString(), app.shows(app.current.getString(R.string.config_tip_unlogin_add)));
    }

    /**
     * A new user's first remote by exact matching goes in the room he makes; the
     * brand list and the types close with the flow, so the double back leaves the app.
     */
    @Test
    public void exactMatchFlowClosesWhenTheRoomIsMade() throws Exception {
        startAtTheTypes();
        app.tap("TV");
        search(R.id.edittext_search_input, "son");
        app.tapRow("Sony");
        app.tap("Power", app.current.getString(R.string.public_yes));
        app.tap("Living room");
        app.tap("Ok");
        Activity main = app.current;
        assertEquals(BaseRemoteActivity.class, main.getClass());
        main.onBackPressed();
        app.back();
        assertTrue(main.isFinishing());
        assertSame(main, app.current);
    }

    /**
     * The library's search dialog picks its type on the pure type grid, then its brand on the
     * pure brand list; the brand and type come back to the dialog and the library's search bar.
     */
    @Test
    public void pureTypeAndBrandReturnToTheLibrarySearch() throws Exception {
        Activity library = sonyTvPickedForTheLibrarySearch();
        // the brand list closes; the type grid stays under it
        app.back();
        assertSame(library, app.current);
        assertEquals("Sony TV", ((TextView) library.findViewById(R.id.edittext_remotes_lib_input)).getText().toString());
    }

    /** From the types screen: the library, its search dialog, TV on the pure types, Sony on the pure brands. */
    private Activity sonyTvPickedForTheLibrarySearch() throws Exception {
        startAtTheTypes();
        app.tap("Search the remote library");
        Activity library = app.current;
        app.tap("Search remotes");
        app.tap("Choose the appliance and brand");
        assertEquals(PureMachineTypeSelectActivity.class, app.current.getClass());
        app.tap("TV");
        assertEquals(PureBrandSelectActivity.class, app.current.getClass());
        search(R.id.edittext_search_input, "son");
        app.tapRow("Sony");
        return library;
    }

    /**
     * The library opened for a brand without a key library takes the brand its search picks;
     * the brand list left under the library is stopped, as a covered screen, and starts no match.
     */
    @Test
    public void brandPickedForTheLibrarySearchStartsNoMatchUnderIt() throws Exception {
        startAtTheTypes();
        app.tap("TV");
        search(R.id.edittext_search_input, "eps");
        app.tapRow("Epson");
        assertEquals(RemotesLibActivity.class, app.current.getClass());
        Activity library = app.current;
        app.tap("Search remotes", "Choose the appliance and brand", "TV");
        search(R.id.edittext_search_input, "son");
        app.tapRow("Sony");

        assertEquals(1, java.util.Collections.frequency(app.started, NewExactMatchRemoteActivity.class));
        assertEquals("Sony TV", ((TextView) library.findViewById(R.id.edittext_remotes_lib_input)).getText().toString());
    }

    /** The search dialog's brand and type with a model keyword list the server's remotes that fit all three. */
    @Test
    public void librarySearchesByBrandTypeAndModel() throws Exception {
        Activity library = sonyTvPickedForTheLibrarySearch();
        app.back();
        assertSame(library, app.current);
        EditText model = ShadowDialog.getLatestDialog().findViewById(R.id.edit_serialnumber);
        model.setText("rm-so");
        app.tap("Start search");

        assertTrue(app.texts().toString(), app.shows("Sony RM-SO01"));
        assertTrue(app.shows("Sony RM-SO02"));
        assertFalse(app.shows("Sony RC-SO10"));
        assertFalse(app.shows("Sony DV-SO1"));
    }

    /**
     * In Simplified Chinese the set-top box tile asks where the phone is; in Shenzhen the
     * city's operators are listed, and the operator's remote is downloaded into the room with the
     * operator's channel numbers.
     */
    @Test
    @Config(qualifiers = "+zh-rCN", shadows = EpgJobsTest.ShenzhenGeocoder.class)
    public void operatorRemoteIsStoredWithItsChannelNumbers() throws Exception {
        app = new AppDriver(false);
        Scene room = new Scene();
        room.setNo(0);
        room.setName("Living room");
        DbManager.getInstance().saveScene(room);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        fix.setTime(System.currentTimeMillis());
        LocationManager service = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(service).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(service).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        app.launch("Remote");
        app.tap("Add a remote");
        app.tap("Set-top box");
        assertEquals(StbProviderSelectActivity.class, app.current.getClass());
        app.tapRow("天威视讯");

        assertEquals(BaseRemoteActivity.class, app.current.getClass());
        assertEquals(11, stored("10037").getKeys().size());
        assertTrue(DbManager.getInstance().getScenes().get(0).getRemote_ids().contains("10037"));
        ChannelConfig config = DbManager.getInstance().getChannelConfig("10037");
        assertEquals(440300, config.getCity_id());
        assertEquals(6, config.getProvider_id());
        assertEquals(10, config.getChannelNums().size());
    }

    /**
     * A city picked in its province (no screen opens it: it is opened with the province id it
     * reads) is kept as the place, and the operator list that follows is that city's.
     */
    @Test
    public void cityPickedInItsProvinceListsItsOperators() throws Exception {
        app = new AppDriver(false);
        Intent cities = new Intent(RuntimeEnvironment.getApplication(), StbCitySelectActivity.class);
        cities.putExtra("intent_params_province_id", 440000);
        app.open(cities);
        assertTrue(app.shows("深圳市"));
        app.tapRow("广州市");

        assertEquals(StbProviderSelectActivity.class, app.current.getClass());
        assertTrue(app.texts().toString(), app.shows("广东有线"));
        assertTrue(app.shows("珠江数码"));
        assertFalse(app.shows("天威视讯"));
    }

    /**
     * The accessories tab of the types screen lists the accessory tiles; "add" on the U-bang
     * gateway tile opens the device-adding screen for that type.
     */
    @Test
    public void accessoryTileOpensItsAddScreen() throws Exception {
        startAtTheTypes();
        addAccessory(R.string.ubang_menu);

        assertEquals(IxtetroDeviceAddActivity.class, app.current.getClass());
        assertEquals(5, app.current.getIntent().getIntExtra("tiqiaatype", 0));
    }

    /** Taps "add" on the accessory tile of this name, on the accessories tab of the types screen. */
    private void addAccessory(int nameRes) throws Exception {
        app.click(accessoryTile(nameRes).findViewById(R.id.btn_add1));
    }

    /** The accessory tile of this name, on the accessories tab of the types screen. */
    private View accessoryTile(int nameRes) throws Exception {
        app.tap("Smart devices");
        String name = app.current.getString(nameRes);
        GridView grid = app.current.findViewById(R.id.grid_devices);
        View tile = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.text1);
            if (name.contentEquals(label.getText())) {
                tile = grid.getChildAt(i);
            }
        }
        return tile;
    }

    /** "demo" on the U-bang gateway tile opens the gateway's page in the ad screen. */
    @Test
    public void accessoryDemoOpensItsPage() throws Exception {
        startAtTheTypes();
        app.click(accessoryTile(R.string.ubang_menu).findViewById(R.id.btn_show1));

        Intent page = app.opened(AdActivity.class);
        assertEquals(VariableManager.ubangUrl, page.getStringExtra("intent_param_url"));
        assertEquals(10012, page.getIntExtra("intent_url_type", 0));
        assertEquals(VariableManager.ubangUrl, app.browsed().getDataString());
    }

    /**
     * The device-adding screen opened without a kind lists the kinds; the IR row titles the
     * screen and puts the appliance types in the list's place, whose TV tile opens the TV brands.
     */
    @Test
    public void deviceKindListLeadsToTheIrTypes() throws Exception {
        app = new AppDriver(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        app.open(new Intent(RuntimeEnvironment.getApplication(), IxtetroDeviceAddActivity.class));
        assertTrue(app.visible(IxtetroMachineTypeFragment.class));
        app.tap("Infrared remote");

        assertTrue(app.visible(MachineTypeSelectFragment.class));
        assertFalse(app.visible(IxtetroMachineTypeFragment.class));
        assertTrue(app.shows(app.current.getString(R.string.control_ir)));
        app.tap("TV");
        assertEquals(BrandSelectActivity.class, app.current.getClass());
        assertEquals(1, app.current.getIntent().getIntExtra("intent_params_machine_type", 0));
    }

    /**
     * A standard Bluetooth remote in reach is found by the search the add screen starts; a tap
     * on it connects over GATT, its firmware and model are read, its name is stored and the
     * appliance types for it open.
     */
    @Test
    @Config(qualifiers = "+h2000dp")
    public void standardRemoteIsFoundConnectedAndStored() throws Exception {
        startAtTheTypes();
        DiyAndSceneJobsTest.tvInTheRoom();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice remote = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(remote).setName("Yaoyao-7F");
        shadowOf(bluetooth.getBluetoothLeScanner()).addScanResult(new ScanResult(remote, null, -50, 0L));

        addAccessory(R.string.standard_remote);
        assertEquals(IxtetroDeviceAddActivity.class, app.current.getClass());
        app.tap("Yaoyao-7F");
        // the remote answers: its device information service gives firmware 3 and model 2
        BluetoothGattService info = new BluetoothGattService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(readable("00002a26-0000-1000-8000-00805f9b34fb", "3.1"));
        info.addCharacteristic(readable("00002a24-0000-1000-8000-00805f9b34fb", "2"));
        BluetoothGatt link = shadowOf(remote).getBluetoothGatts().get(0);
        shadowOf(link).addDiscoverableService(info);
        // and its IR service, which takes the codes to send
        BluetoothGattService ir = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ir.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(link).addDiscoverableService(ir);
        shadowOf(remote).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        app.follow();

        assertEquals(MachineTypeSelectActivityForStandard.class, app.current.getClass());
        assertTrue(StandardRemoteManager.getInstance(app.current).getStandardNames().contains("Yaoyao-7F"));
        assertEquals("Yaoyao-7F", StandardRemoteManager.getInstance(app.current).getLastStandard());
        assertEquals(3, com.elnotra.dev.IxtetroBlueStd.getInstance(app.current).getConnectedDevice().version);
        // back on the room's remote, a key pressed is written to the standard remote
        app.stop();
        app.launch("Remote");
        app.click(RemoteControlJobsTest.keyView(app.current.getWindow().getDecorView(), 800));
        byte[] written = shadowOf(link).getLatestWrittenBytes();
        assertNotNull(written);
        assertEquals(38000, (written[0] & 0xFF) << 8 | written[1] & 0xFF);
        assertArrayEquals(DiyAndSceneJobsTest.TV_POWER, java.util.Arrays.copyOfRange(written, 2, written.length));
    }

    /**
     * "Standard remote" in the remote page's menu lays the remote's keys on the standard
     * remote's slots; the key put on the first slot is stored for the remote.
     */
    @Test
    public void keyPutOnAStandardSlotIsStored() throws Exception {
        app = new AppDriver(false);
        Remote tv = DiyAndSceneJobsTest.tvInTheRoom();
        app.launch("Remote");
        remoteMenu(R.string.standard_remote);
        assertEquals(StandardRemoteInfoActivity.class, app.current.getClass());

        ViewGroup face = app.current.findViewById(R.id.layout_draw);
        View firstSlot = null;
        for (int i = face.getChildCount() - 1; i >= 0; i--) {
            if (face.getChildAt(i) instanceof ImageView) {
                firstSlot = face.getChildAt(i);
            }
        }
        app.click(firstSlot);
        app.tapRow("Power");
        app.tap("Ok");
        app.tap("Download");

        List<StandardKeys.StandardKeyBinding> stored = StandardKeys.load(app.current, tv, 0);
        assertEquals(1, stored.size());
        assertEquals(0, stored.get(0).getPositon());
        assertEquals(7001, stored.get(0).getKeyId());
    }

    /** Taps this entry of the shown remote page's menu. */
    private void remoteMenu(int entryRes) throws Exception {
        app.click(R.id.rlayout_right_btn);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        app.tapRow(AppDriver.findByText(menu.getContentView(), app.current.getString(entryRes)));
    }

    /** From the types screen: the library's cloud tab, where a logged-out user picks the Haier remote. */
    private void cloudRemotePickedLoggedOut() throws Exception {
        startAtTheTypes();
        app.tap("Search the remote library");
        app.tap("Cloud");
        app.tapRow("Haier YBHA1F");
    }

    /**
     * A logged-out user picking a library remote (a perfect code) is asked to log in and
     * nothing is downloaded; a cancelled third-party sign-in leaves him logged out.
     */
    @Test
    public void loggedOutPickAsksForLogin() throws Exception {
        cloudRemotePickedLoggedOut();

        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginWarnDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(app.server.table("downloads").isEmpty());
        // the third-party sign-in is cancelled: still logged out, asked again at the next pick
        app.tap(app.current.getString(R.string.login_dialog_third_party));
        assertEquals(app.current.getString(R.string.TiQiaLoginActivity_notice_login_failure),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, VariableManager.getInstance().getCurrentUser());
        app.tapRow("Haier YBHA1F");
        app.tap(app.current.getString(R.string.public_login));
        assertEquals(TiQiaLoginActivity.class, app.current.getClass());
    }

    /**
     * Logging in from the library's warning asks the server how many remotes the user keeps
     * in the library; with one kept, the library shows its welcome dialog.
     */
    @Test
    public void loginFromTheLibraryShowsTheKeptRemotes() throws Exception {
        cloudRemotePickedLoggedOut();
        Activity library = app.current;
        JSONObject kept = new JSONObject();
        kept.put("user_id", 1001);
        kept.put("remote_id", "10021");
        app.server.table("user_remotes").add(kept);
        app.tap(app.current.getString(R.string.public_login));
        ((EditText) app.current.findViewById(R.id.editText_tiqia_login_email)).setText("13800000001");
        ((EditText) app.current.findViewById(R.id.editText_tiqia_login_password)).setText("remote123");
        ((android.widget.CheckBox) app.current.findViewById(R.id.agreeTipsCheckBox)).setChecked(true);
        app.tap("Log in");

        assertEquals(library, app.current);
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertTrue(shown.findViewById(R.id.btn_experience) != null);
    }

    /**
     * "Perfect code" on a TV's page searches the library for its model; when the best code
     * found is no perfect code, the dialog's DIY opens the templates for a TV.
     */
    @Test
    @Config(qualifiers = "+zh-rCN")
    public void noPerfectCodeOffersDiy() throws Exception {
        app = new AppDriver(false);
        Remote tv = DiyAndSceneJobsTest.tvInTheRoom();
        tv.setModel("RM-SO");
        DbManager.getInstance().updateRemote(tv);
        RemoteManager.getInstance().refresh();
        // the most downloaded of the found codes was uploaded by a user
        for (Object o : app.server.table("remotes")) {
            if ("10001".equals(((JSONObject) o).getString("id"))) {
                ((JSONObject) o).put("nice", 0);
            }
        }
        app.launch("Remote");
        remoteMenu(R.string.perfect_code);
        assertEquals(RemotesLibActivity.class, app.current.getClass());
        app.tap("DIY");

        assertEquals(com.ixtetro.perfect.template.SelectTemplateActivity.class, app.current.getClass());
        assertEquals(1, app.current.getIntent().getIntExtra("intent_params_machine_type", 0));
    }

    /**
     * A logged-in user adding to his room picks a remote on the library's cloud tab: it is
     * downloaded for him, stored and put in the room, whose remote page opens.
     */
    @Test
    public void cloudRemoteIsAddedToTheRoom() throws Exception {
        app = new AppDriver(false);
        app.logIn("13800000001", "remote123");
        Scene room = new Scene();
        room.setNo(0);
        room.setName("Living room");
        DbManager.getInstance().saveScene(room);
        app.launch("Remote");
        app.tap("Add a remote");
        app.tap("Search the remote library");
        // the library keeps the count of remotes the server's account gives the user
        assertEquals(5, VariableManager.getInstance().getCurrentIndex());
        app.tap("Cloud");
        app.tapRow("Haier YBHA1F");
        app.tap("OK");

        assertEquals(BaseRemoteActivity.class, app.current.getClass());
        assertEquals(5, stored("10029").getKeys().size());
        assertTrue(DbManager.getInstance().getScenes().get(0).getRemote_ids().contains("10029"));
        assertEquals(1001, app.server.table("downloads").getJSONObject(0).getLongValue("user_id"));
    }

    /**
     * In Chinese the library that finds no remote for the TV's model offers the IR help; a
     * logged-in user's tap opens it.
     */
    @Test
    @Config(qualifiers = "+zh-rCN")
    public void libraryOpensTheIrHelp() throws Exception {
        app = new AppDriver(false);
        app.logIn("13800000001", "remote123");
        Remote tv = DiyAndSceneJobsTest.tvInTheRoom();
        tv.setModel("XQ-77");
        DbManager.getInstance().updateRemote(tv);
        RemoteManager.getInstance().refresh();
        app.launch("Remote");
        remoteMenu(R.string.perfect_code);
        app.tap("Local");
        app.tap("Ask for help");

        assertEquals(com.ixtetro.perfect.irhelp.main.IrHelpMainActivity.class, app.current.getClass());
    }

    private static BluetoothGattCharacteristic readable(String uuid, String value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        return c;
    }
}
