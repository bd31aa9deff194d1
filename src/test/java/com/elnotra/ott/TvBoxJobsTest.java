package com.elnotra.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnotra.app.IControlApplication;
import com.elnotra.tuzi.entity.TuziSearchCacherManager;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.SharedPrefsHelper;
import com.ixtetro.icontrol.AppDriver;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.TuziVideoMoreActivity;
import com.ixtetro.icontrol.TuziVideoSearchActivity;
import com.ixtetro.icontrol.baseremote.BaseRemote;
import com.ixtetro.icontrol.baseremote.BaseRemoteHelper;
import com.ixtetro.remote.entity.Scene;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubdevice.OttBox;

/**
 * The TV box page that the Remote tab shows for a box of the room, against the stand-in box: its
 * tabs, the key pad, the touch-pad mouse, the app store, video search and categories.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvBoxJobsTest.ShadowTabActivities.class)
public class TvBoxJobsTest {

    /**
     * The box page's tabs are activities run inside it by a LocalActivityManager, which
     * Robolectric cannot start (ActivityThread.startActivityNow): this one starts each tab's
     * activity as Robolectric does and hands back its window, as the real one does.
     */
    @Implements(LocalActivityManager.class)
    public static class ShadowTabActivities {
        /** The tab activities of the last box page, by tab name. */
        static final Map<String, Activity> tabs = new HashMap<>();
        private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();

        @Implementation
        protected void __constructor__(Activity parent, boolean singleMode) {
        }

        @Implementation
        protected void dispatchCreate(Bundle state) {
        }

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> controller = started.get(id);
            if (controller == null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
                started.put(id, controller);
                tabs.put(id, controller.get());
            }
            return controller.get().getWindow();
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (ActivityController<? extends Activity> controller : started.values()) {
                controller.pause().stop().destroy();
            }
            started.clear();
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> controller = started.get(id);
            return controller == null ? null : controller.get();
        }
    }

    private OttBox box;
    private AppDriver app;
    @Rule
    public TestName test = new TestName();

    @Before
    public void start() throws Exception {
        java.lang.reflect.Field cache = BaseRemoteHelper.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        app = new AppDriver(false);
        box = OttBox.start();
        box.applyTo(SharedPrefsHelper.getInstance().getPreferences());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the box as the search for boxes on the Wi-Fi finds it, added to the living room
        List<OttDevice> found = CommandExecutor.discoverDevices(0);
        assertEquals(1, found.size());
        if (test.getMethodName().equals("boxAddedFromTheNoDevicesPageIsShown")) {
            // that test adds the box itself
            return;
        }
        Scene scene = RemoteManager.getInstance().getCurrentScene();
        if (scene == null) {
            scene = new Scene();
            scene.setNo(0);
            scene.setName("Living room");
            RemoteManager.getInstance().saveScene(scene);
        }
        BaseRemoteHelper.addRemote(scene, new BaseRemote(found.get(0)));
        app.launch();
        awaitTheBoxPage("the box page did not connect");
        app.follow();
    }

    @After
    public void stop() {
        app.close();
        IControlApplication.setCurrentDevice(null);
        IControlApplication.getDeviceList().clear();
        box.stop();
    }

    private void await(String what, BooleanSupplier done) throws InterruptedException {
        assertTrue(what, AppDriver.until(done));
    }

    /** Waits for the box page to connect to the box. */
    private void awaitTheBoxPage(String what) throws InterruptedException {
        await(what, () -> IControlApplication.getCurrentDevice() != null && IControlApplication.getCurrentDevice().isReady());
    }

    /** Waits for the screen to show the text (lists filled by a background load). */
    private void awaitText(String text) throws InterruptedException {
        await("never shown: " + text, () -> AppDriver.findByText(app.current.getWindow().getDecorView(), text) != null);
    }

    /** Taps the row of the first list under root that shows the text. */
    private void tapItem(View root, String text) throws Exception {
        AdapterView<?> list = AppDriver.findList(root, text);
        assertNotNull("no list shows '" + text + "': " + app.texts(), list);
        View label = AppDriver.findByText(list, text);
        if (label.hasOnClickListeners()) {
            app.click(label);
        } else {
            app.tapRow(label);
        }
    }

    /** Opens the box page's menu (the title bar's right button) and taps the item. */
    private void menu(String item) throws Exception {
        app.click(R.id.rlayout_right_btn);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no menu", popup);
        tapItem(popup.getContentView(), item);
    }

    /** The box page connects to the box's helper and its apps tab lists the box's apps. */
    @Test
    public void boxPageListsTheBoxsApps() throws Exception {
        app.tap("Apps");
        View apps = ShadowTabActivities.tabs.get("app").getWindow().getDecorView();
        await("the box's apps are not listed", () -> AppDriver.findList(apps, "Video Hall") != null);
        assertNotNull(AppDriver.findList(apps, "Live TV"));
    }

    /**
     * "+ Add a remote" in the Remote tab's menu, then the TV-box tab tapped straight from the
     * first tab: its search finds the box on the Wi-Fi.
     */
    @Test
    @Config(qualifiers = "+zh-rCN")
    public void addPagesTvBoxTabFindsTheBox() throws Exception {
        app.tapInLeftMenu("+ Add a remote");
        assertEquals(com.ixtetro.icontrol.MachineTypeSelectActivity.class, app.current.getClass());
        app.tap("Standard remote");
        app.click(R.id.imgbtn_wifi_device_probe);
        await("the box is not listed", () -> AppDriver.findList(app.current.getWindow().getDecorView(), "Living room box") != null);
    }

    /**
     * A returning user's room has no remote: from its no-devices page the box found by the
     * Standard remote search is added, and the main screen shows the box's page, also when the
     * Remote tab is tapped again and after a new start.
     */
    @Test
    @Config(qualifiers = "+zh-rCN")
    public void boxAddedFromTheNoDevicesPageIsShown() throws Exception {
        Scene den = new Scene();
        den.setNo(0);
        den.setName("Den");
        RemoteManager.getInstance().saveScene(den);
        app.launch();
        assertTrue(app.visible(com.ixtetro.icontrol.nonedevice.NoneDevicesFragment.class));
        app.tap("Add a remote", "Standard remote", "Allow");
        app.click(R.id.imgbtn_wifi_device_probe);
        await("the box is not listed", () -> AppDriver.findList(app.current.getWindow().getDecorView(), "Living room box") != null);
        app.click(AppDriver.rowOf(app.current.getWindow().getDecorView(), "Living room box").findViewById(R.id.btn_add));
        app.back();
        awaitTheBoxPage("the box page did not connect");
        assertTrue(app.visible(com.ixtetro.icontrol.remote.RemoteManagerFragment.class));
        // the Remote tab, tapped again from the Mine tab, shows the room's box too
        app.tap("Mine");
        app.tap("Remote");
        assertTrue(app.texts().toString(), app.visible(com.ixtetro.icontrol.remote.RemoteManagerFragment.class));
        IControlApplication.setCurrentDevice(null);
        app.relaunch();
        awaitTheBoxPage("the box page did not connect after a new start");
        assertTrue(app.visible(com.ixtetro.icontrol.remote.RemoteManagerFragment.class));
    }

    /**
     * An empty room picked in the left menu, Add a remote → Back: the room shows the
     * box's page, not the no-devices page, so the left menu reaches every room again.
     */
    @Test
    public void backFromTheTypesInAnEmptyRoomShowsTheBoxPage() throws Exception {
        AppDriver.addRoom(1, "Closet");
        app.tapInLeftMenu("Closet");
        assertTrue(app.texts().toString(), app.visible(com.ixtetro.icontrol.nonedevice.NoneDevicesFragment.class));
        app.tap("Add a remote");
        app.click(R.id.rlayout_left_btn);
        assertTrue(app.texts().toString(), app.visible(com.ixtetro.icontrol.remote.RemoteManagerFragment.class));
    }

    /** The key pad's up and OK keys reach the box as key codes. */
    @Test
    public void keyPadKeysReachTheBox() throws Exception {
        Activity control = ShadowTabActivities.tabs.get("control");
        app.click(control.findViewById(R.id.stb_shang));
        await("the key did not reach the box", () -> box.keys.size() == 1);
        app.click(control.findViewById(R.id.stb_ok));
        await("the key did not reach the box", () -> box.keys.size() == 2);
        assertEquals(KeyEvent.KEYCODE_DPAD_UP, (int) box.keys.get(0));
        assertEquals(KeyEvent.KEYCODE_DPAD_CENTER, (int) box.keys.get(1));
    }

    /** In mouse mode a drag on the pad moves the box's pointer by the finger's path. */
    @Test
    public void touchPadDragMovesTheBoxsPointer() throws Exception {
        menu(app.current.getString(R.string.mode_mouse));
        View pad = ShadowTabActivities.tabs.get("control").findViewById(R.id.layout);
        assertNotNull(pad);
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0);
        MotionEvent move = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 130, 190, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 130, 190, 0);
        // the pad connects to the box's mouse port when it shows
        await("the pad never connected", () -> box.mouseClients > 0);
        pad.dispatchTouchEvent(down);
        pad.dispatchTouchEvent(move);
        pad.dispatchTouchEvent(up);
        await("no move reached the box", () -> box.mouseMoves.size() == 1);
        assertEquals(30, box.mouseMoves.get(0)[0]);
        assertEquals(-10, box.mouseMoves.get(0)[1]);
    }

    /** An app of the store tab is installed on the box, and the store counts the download. */
    @Test
    public void storeAppIsInstalledOnTheBox() throws Exception {
        app.tap("App store");
        View store = ShadowTabActivities.tabs.get("store").getWindow().getDecorView();
        await("the store's apps are not listed", () -> AppDriver.findList(store, "Kids Cartoons") != null);
        AdapterView<?> list = AppDriver.findList(store, "Kids Cartoons");
        View row = AppDriver.findByText(list, "Kids Cartoons");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        app.click(row.findViewById(R.id.button1));
        await("the app was not installed", () -> box.installs.size() == 1);
        assertTrue(box.installs.get(0), box.installs.get(0).contains("Kids Cartoons"));
        await("the download was not counted", () -> box.downloadCount(2) == 1);
    }

    /** A keyword typed in the video search lists the videos found and is kept in the history. */
    @Test
    public void videoSearchListsTheVideosFound() throws Exception {
        TuziSearchCacherManager.clearHistory();
        app.tap("Videos");
        menu(app.current.getString(R.string.adapter_video_source_search));
        assertEquals(TuziVideoSearchActivity.class, app.current.getClass());
        ((TextView) app.current.findViewById(R.id.edittext)).setText("Harbour");
        app.click(R.id.search);
        awaitText("Harbour Lights");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Harbour Lights"));
        assertTrue(texts.toString(), texts.contains("Harbour Lights: The Movie"));
        assertTrue(texts.toString(), !texts.contains("River Town Stories"));
        assertEquals("Harbour", TuziSearchCacherManager.getSearchHistory());
    }

    /** A category of the video tab opens the grid of its videos. */
    @Test
    public void categoryOpensTheGridOfItsVideos() throws Exception {
        app.tap("Videos");
        tapItem(app.current.getWindow().getDecorView(), "TV series");
        assertEquals(TuziVideoMoreActivity.class, app.current.getClass());
        awaitText("River Town Stories");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("River Town Stories"));
        assertTrue(texts.toString(), !texts.contains("Paper Kites"));
    }

    /** A series of the grid shows its episodes; the one picked is played on the box. */
    @Test
    public void pickedEpisodeIsPlayedOnTheBox() throws Exception {
        app.tap("Videos");
        tapItem(app.current.getWindow().getDecorView(), "TV series");
        awaitText("River Town Stories");
        app.tap("River Town Stories");
        awaitText("12");
        app.tap("3");
        await("the episode was not played", () -> box.plays.size() == 1);
        com.alibaba.fastjson.JSONObject play = com.alibaba.fastjson.JSON.parseObject(box.plays.get(0));
        assertEquals("tz1001", play.getString("vid"));
        assertEquals("3", play.getString("tvid"));
        assertEquals("tz1001-03", play.getString("sonid"));
    }
}
