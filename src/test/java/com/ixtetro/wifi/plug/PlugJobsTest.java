package com.ixtetro.wifi.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elnotra.util.VariableManager;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.icontrol.AppDriver;
import com.ixtetro.icontrol.IxtetroDeviceAddActivity;
import com.ixtetro.icontrol.MachineTypeSelectActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import stubdevice.PlugDeviceStandIn;

/**
 * The Wi-Fi plug and U-bang jobs from the app's start, against the plug device stand-in and the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PlugJobsTest {

    private AppDriver app;
    private PlugDeviceStandIn devices;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(false);
        devices = PlugDeviceStandIn.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(WifiPlugApi.PREF_PLUG_HOST, devices.address()).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        app.close();
        devices.stop();
    }

    private static <T> T waitFor(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no answer", ref.get());
        return ref.get();
    }

    /** Li Lei logs in on the stand-in server, kept as the login screen keeps him. */
    private UserInfo login() throws InterruptedException {
        final AtomicReference<UserInfo> user = new AtomicReference<>();
        new LoginClient(RuntimeEnvironment.getApplication()).login("13800000001", null, "remote123", null,
                (code, message, info) -> user.set(info));
        VariableManager.getInstance().saveUserInfo(waitFor(user));
        return user.get();
    }

    private boolean hasRow(String table, String key, Object value) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            synchronized (app.server) {
                for (Object row : app.server.table(table)) {
                    if (value.equals(((JSONObject) row).get(key))) {
                        return true;
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        return false;
    }

    /** Taps the list row showing this text (rows answer their list, not a click listener). */
    private void tapRow(String text) throws Exception {
        View view = AppDriver.findByText(app.current.getWindow().getDecorView(), text);
        assertNotNull("no row '" + text + "': " + app.texts(), view);
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        app.follow();
    }

    /**
     * Clicks the view {@code id} in the row of the list {@code listId} that shows this text, the
     * row made by the list's own adapter (the pages' lists are not laid out here).
     */
    private void tapInList(int listId, String text, int id) throws Exception {
        AdapterView<?> list = app.current.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = ((android.widget.Adapter) list.getAdapter()).getView(i, null, (ViewGroup) list);
            if (AppDriver.findByText(row, text) != null) {
                app.click(id == 0 ? row : row.findViewById(id));
                return;
            }
        }
        throw new AssertionError("no row " + text + ": " + app.texts());
    }

    /** The grid tile showing this text on the appliance types' devices tab: its add button. */
    private void tapAddOf(int nameRes) throws Exception {
        app.click(R.id.txt_wifi_control);
        GridView grid = app.current.findViewById(R.id.grid_devices);
        String name = app.current.getString(nameRes);
        // the tiles as the grid's adapter makes them (the pager lays no page out here)
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (AppDriver.findByText(tile, name) != null) {
                app.click(tile.findViewById(R.id.btn_add1));
                return;
            }
        }
        throw new AssertionError("no tile " + name + ": " + app.texts());
    }

    /** J1: the appliance types' devices tab → Wi-Fi plug → search → the new plug is found and added. */
    @Test
    public void plugIsFoundOnTheWifiAndAdded() throws Exception {
        login();
        // the plug waiting for a network has joined the home Wi-Fi
        devices.device("plug-8c1f2a0150").network = "HomeNet-5F";
        app.launch();
        tapRow("+ Add a remote");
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
}
