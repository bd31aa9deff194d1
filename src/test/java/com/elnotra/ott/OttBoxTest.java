/*
 * Each test starts a fresh OttBox and points the app's preferences at it. Most tests then connect
 * through connectBox before driving the code under test. stopBox clears the current device and the
 * device list, so the next test discovers the box again. Keys, app launches and channel changes
 * arrive at the box asynchronously, so checks go through await. await fails with the given message
 * if the condition never holds. searchHistoryKeepsNewestFirst does not use the box.
 */
package com.elnotra.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.elnotra.app.IControlApplication;
import com.elnotra.tuzi.entity.TuziSearchCacherManager;
import com.elnotra.util.SharedPrefsHelper;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubdevice.OttBox;

/**
 * The TV box layer against the stand-in box: the box is found through the set address, the
 * helper answers, keys reach the box, the box's apps are listed and opened from the apps tab, and
 * a channel change reaches the live TV app.
 */
@RunWith(RobolectricTestRunner.class)
public class OttBoxTest {

    /**
     * A new box is started before each test and stopped after it. Its keys, opened and channels
     * lists record what reached it.
     */
    private OttBox box;
    private Context context;

    @Before
    public void startBox() throws Exception {
        box = OttBox.start();
        context = RuntimeEnvironment.getApplication();
        // the app reads its settings through SharedPrefsHelper (the default preferences)
        box.applyTo(SharedPrefsHelper.getInstance().getPreferences());
    }

    @After
    public void stopBox() {
        // These are static calls, so without them a connected device would still be current when
        // the next test starts.
        IControlApplication.setCurrentDevice(null);
        IControlApplication.getDeviceList().clear();
        box.stop();
    }

    /**
     * Wraps AppDriver.until so that a condition that never becomes true fails the test with the
     * message instead of returning quietly.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        assertTrue(what, AppDriver.until(done));
    }

    /** Finds the box and connects to its helper, as the box page does. */
    private OttDevice connectBox() throws Exception {
        // Exactly one device, with id box-1 and isYun true, must be found.
        List<OttDevice> found = CommandExecutor.discoverDevices(0);
        assertEquals(1, found.size());
        final OttDevice device = found.get(0);
        assertEquals("box-1", device.getId());
        assertTrue(device.isYun());
        // The list is synchronized because messages may be added and read on different threads.
        final List<Integer> messages = Collections.synchronizedList(new ArrayList<Integer>());
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                messages.add(msg.what);
            }
        };
        // connect runs on its own thread and reports through the handler, so the test waits for
        // one of its message codes rather than for the call to return.
        new Thread(new Runnable() {
            @Override
            public void run() {
                device.connect(handler);
            }
        }).start();
        // Waits for either 200 or 300, then requires 200, so a 300 fails at the next assertion
        // instead of waiting out the timeout.
        await("no answer from the box's helper", () -> messages.contains(200) || messages.contains(300));
        assertTrue(messages.contains(200));
        assertTrue(device.isReady());
        // Made the current device before the tests send keys, open apps or change channels without
        // passing a device.
        IControlApplication.setCurrentDevice(device);
        return device;
    }

    @Test
    public void keyPressReachesTheBox() throws Exception {
        OttDevice device = connectBox();
        // After connecting, the device's common app list holds three apps. The apps tab later
        // shows the same count.
        assertEquals(3, device.getCommonAppList().size());

        new YunKeyCommandSender().sendKey("up");
        // Waiting for each key before sending the next keeps the recorded order fixed for the
        // index checks below.
        await("the key did not reach the box", () -> box.keys.size() == 1);
        // A second sender type is used, and each key name must map to its Android key code: "up"
        // to DPAD_UP and "vol_up" to VOLUME_UP.
        new KeyCommandSenderImpl().sendKey("vol_up");
        await("the key did not reach the box", () -> box.keys.size() == 2);
        assertEquals(KeyEvent.KEYCODE_DPAD_UP, (int) box.keys.get(0));
        assertEquals(KeyEvent.KEYCODE_VOLUME_UP, (int) box.keys.get(1));
    }

    @Test
    public void appsTabOpensAnAppOnTheBox() throws Exception {
        connectBox();
        WifiMainActivity activity = Robolectric.buildActivity(WifiMainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview_apps);
        // The adapter's items are the app names, with Live TV at position 0.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Live TV", list.getAdapter().getItem(0));

        // Clicks position 1, the second app. That app's package must then be in the box's
        // foreground.
        list.performItemClick(null, 1, 1);
        await("the app was not opened on the box", () -> box.opened.size() == 1);
        assertEquals("com.example.tv.video", box.getForegroundPkg());
    }

    @Test
    public void channelChangeReachesTheLiveTvApp() throws Exception {
        connectBox();
        // 398 is the 16th channel of the box's live TV app
        assertTrue(OttManager.getInstance().switchChannel("CCTV", 398));
        await("the channel was not changed", () -> box.channels.size() == 1);
        assertEquals(16, (int) box.channels.get(0));
        // A channel switch also brings the live TV app to the front.
        assertEquals(OttBox.LIVE_TV_PKG, box.getForegroundPkg());
    }

    @Test
    public void searchHistoryKeepsNewestFirst() {
        TuziSearchCacherManager.clearHistory();
        TuziSearchCacherManager.saveSearchKeyword("harbour");
        TuziSearchCacherManager.saveSearchKeyword("river");
        // Saving "harbour" again moves it ahead of "river" instead of adding a second entry. The
        // history is therefore joined with commas, newest first, with no duplicates.
        TuziSearchCacherManager.saveSearchKeyword("harbour");
        assertEquals("harbour,river", TuziSearchCacherManager.getSearchHistory());
        TuziSearchCacherManager.clearHistory();
        assertEquals("", TuziSearchCacherManager.getSearchHistory());
    }
}
