package com.ixtetro.icontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.elnotra.util.VariableManager;
import com.elnotra.welcome.WelcomePageFragment;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.freegoods.data.FreeGoodsDataManager;
import com.ixtetro.main.MineMainFragment;
import com.ixtetro.remote.data.RemoteDataManager;
import com.elnotra.db.helper.SceneDbHelper;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.bpg.SoftBpgPrincipleActivity;
import com.ixtetro.icontrol.health.HealthMainActivity;
import com.ixtetro.mall.view.CoolPlayWebBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.callback.ResultCallbacks;

/** The start, the main screen's prompts and the Mine tab, each from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(false);
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** Logs in with a stored account of the stand-in server and keeps the user as the login screen does. */
    private UserInfo logIn(String phone, String password) throws Exception {
        return app.logIn(phone, password);
    }

    /** The start fetches the app parameters from the server and stores them where the app reads them. */
    @Test
    public void startStoresTheServersAppParameters() throws Exception {
        app.server.table("app_params").getJSONObject(0).put("join_shop", true);
        VariableManager.getInstance().setAppParamsTime(0);
        app.launch();
        assertEquals(BaseRemoteActivity.class, app.current.getClass());
        assertTrue(VariableManager.getInstance().isJoinShop());
        assertTrue(VariableManager.getInstance().getAppParamsTime() > 0);
    }

    /** A room of the user's, saved as the room screen saves it. */
    private void addRoom() {
        Scene room = new Scene();
        room.setNo(1);
        room.setName("Living room");
        new SceneDbHelper().saveScene(room);
    }

    /** Another app's launch with intent_params_goto_activity leads to the set-top-box providers. */
    @Test
    public void gotoExtraOpensTheProviderSelection() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("intent_params_goto_activity", StbProviderSelectActivity.class.getName());
        addRoom();
        app.launch(extras);
        assertTrue(app.started.toString(), app.started.indexOf(StbProviderSelectActivity.class) > app.started.indexOf(BaseRemoteActivity.class));
    }

    /** A room launch opens the appliance types for that room. */
    @Test
    public void roomLaunchOpensTheApplianceTypes() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt(WelcomeActivity.LAUNCH_TYPE_KEY, 1);
        extras.putInt("com.ixtetro.icontrol.bundle_data_room_number", 3);
        addRoom();
        app.launch(extras);
        assertEquals(MachineTypeSelectActivity.class, app.current.getClass());
        assertEquals(3, app.current.getIntent().getIntExtra("com.ixtetro.icontrol.bundle_data_room_number", 0));
    }

    /** A logged-in user whose rooms in the cloud differ from the phone's gets the sync state. */
    @Test
    public void cloudRoomsThatDifferMarkTheSettingsChanged() throws Exception {
        logIn("13800000001", "remote123");
        RemoteDataManager.INSTANCE.getChangeStateHolder().setChangeState(0);
        app.launch();
        assertEquals(1, RemoteDataManager.INSTANCE.getChangeStateHolder().getChangeState());
    }

    /** A logged-in user whose phone holds the rooms he has in the cloud gets no sync state. */
    @Test
    @SuppressWarnings("unchecked")
    public void cloudRoomsEqualToThePhonesLeaveTheSettingsUnchanged() throws Exception {
        logIn("13800000001", "remote123");
        JSONObject cloud = app.server.table("settings").getJSONObject(0).getJSONArray("scenes").getJSONObject(0);
        Scene room = cloud.toJavaObject(Scene.class);
        for (Object id : cloud.getJSONArray("remote_ids")) {
            for (Object row : app.server.table("remotes")) {
                if (id.equals(((JSONObject) row).getString("id"))) {
                    com.ixtetro.remote.entity.Remote remote = ((JSONObject) row).toJavaObject(com.ixtetro.remote.entity.Remote.class);
                    com.elnotra.db.DbManager.getInstance().insertRemote(remote);
                    room.getRemotes().add(remote);
                }
            }
        }
        new SceneDbHelper().saveScene(room);
        // the cloud's answer is waited for
        java.lang.reflect.Field routes = stubserver.StubServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        stubserver.StubServer.Route settings = ((java.util.Map<String, stubserver.StubServer.Route>) routes.get(app.server)).get("remote/downloadSettings");
        java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();
        app.server.route("remote/downloadSettings", body -> {
            JSONObject answer = settings.handle(body);
            answered.set(true);
            return answer;
        });
        RemoteDataManager.INSTANCE.getChangeStateHolder().setChangeState(0);
        app.launch();
        assertTrue(AppDriver.until(answered::get));
        app.follow();
        assertEquals(0, RemoteDataManager.INSTANCE.getChangeStateHolder().getChangeState());
    }

    /** The force-login switch read at first run makes the next start ask for a login. */
    @Test
    public void forceLoginSwitchAsksForALoginOnTheNextStart() throws Exception {
        app.server.table("app_params").getJSONObject(0).put("force_login", true);
        VariableManager.getInstance().setNeedShowWelcomePage(true);
        app.launch("Agree");
        assertTrue(VariableManager.getInstance().isNeedLogin());
        app.stop();
        app.launch("Log in with account");
        assertEquals(TiQiaLoginActivity.class, app.current.getClass());
    }

    /** A won draw of the logged-in user is celebrated on the main screen; claiming asks for the address. */
    @Test
    public void wonDrawIsCelebratedAndClaimedWithAnAddress() throws Exception {
        logIn("13800000001", "remote123");
        FreeGoodsDataManager.getInstance().refresh((app.callback.DeviceCallback.VoidResult) null);
        app.follow();
        app.launch();
        assertTrue(app.shows("Wi-Fi smart plug"));
        app.tap("Claim the prize");
        assertEquals(ReceiptInformationActivity.class, app.current.getClass());
    }

    /** A new user without an IR emitter who leaves gets the coupon notification. */
    @Test
    public void newUserWithoutIrLeavingGetsTheCouponNotification() throws Exception {
        app.launch();
        app.current.onBackPressed();
        app.current.onBackPressed();
        app.follow();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(3001));
        // the coupon message's share title and text
        assertEquals("A coupon for your phone", shadowOf(nm).getNotification(3001).extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("No IR emitter? Get an IR remote accessory with this coupon.", shadowOf(nm).getNotification(3001).extras.getString(android.app.Notification.EXTRA_TEXT));
    }

    /** The "no remote yet" guide's Add button opens the appliance types. */
    @Test
    public void remoteGuideAddOpensTheApplianceTypes() throws Exception {
        app.launch();
        app.open(new Intent(app.current, RemoteGuidActivity.class).putExtra("intent_params_launch", 1111106));
        app.tap("Add a remote");
        assertEquals(MachineTypeSelectActivity.class, app.current.getClass());
    }

    /** An IR dongle plugged in turns the main screen to the next orientation. */
    @Test
    public void usbDongleInsertedRotatesTheMainScreen() throws Exception {
        app.launch();
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        UsbDevice dongle = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(dongle, "mName", "/dev/bus/usb/001/002");
        shadowOf(usb).addOrUpdateUsbDevice(dongle, true);
        app.open(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setClass(app.current, USBMonActivity.class));
        assertEquals(BaseRemoteActivity.class, app.current.getClass());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, app.current.getRequestedOrientation());
    }

    /** Back on a screen that is the root of its task lands on the main screen. */
    @Test
    public void backOnATaskRootScreenOpensTheMainScreen() throws Exception {
        app.open(new Intent(RuntimeEnvironment.getApplication(), SoftBpgPrincipleActivity.class));
        app.back();
        assertEquals(BaseRemoteActivity.class, app.current.getClass());
    }

    /** The Mine tab shows the logged-in user, and its record-information row opens that page. */
    @Test
    public void mineTabShowsTheUserAndOpensTheSettings() throws Exception {
        UserInfo user = logIn("13800000001", "remote123");
        app.launch("Mine");
        assertTrue(app.visible(MineMainFragment.class));
        assertTrue(app.texts().toString(), app.shows(user.getName()));
        app.tap("Record information");
        String page = app.opened(CoolPlayWebBrowserActivity.class).getStringExtra("intent_param_url");
        assertTrue(page, page.endsWith("android_app_icp_remote_hd_en.html"));
    }

    /** The Mine tab's menu shows its entries; health opens after the SpO2 tip, then straight away. */
    @Test
    public void mineMenuShowsItsEntriesAndHealthOpensAfterTheSpo2TipOnce() throws Exception {
        app.launch("Mine");
        for (String entry : new String[] {"Tasks", "Smart devices", "Promotion", "Charity", "Electrician", "Free goods",
                "VIP mall", "Earn coins", "Coming soon", "Coupons", "Health", "Free products"}) {
            assertTrue(app.texts().toString(), app.shows(entry));
        }
        app.tap("Health");
        assertEquals(BaseRemoteActivity.class, app.current.getClass());
        assertTrue(app.texts().toString(), app.texts().toString().contains("血氧饱和度不断下降"));
        app.tap("I know");
        assertEquals(HealthMainActivity.class, app.current.getClass());
        app.back();
        app.tap("Health");
        assertEquals(HealthMainActivity.class, app.current.getClass());
    }
}
