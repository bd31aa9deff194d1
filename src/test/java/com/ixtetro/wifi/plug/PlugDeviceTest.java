/*
 * Robolectric tests that drive the plug, U-bang RF light and door-sensor code end to end against a
 * StubServer and a PlugDeviceStandIn, both started anew for every test. setUp writes their
 * addresses into the default shared preferences, where the code under test looks them up, and
 * tearDown stops both. Most steps are asynchronous: each callback fills an AtomicReference, and
 * waitFor blocks on it through AppDriver.until. WifiPlugManager and RfDeviceManager are singletons
 * shared across steps. Each test logs in first, and the first test reuses the returned token for
 * the account, rename and timer calls.
 */
package com.ixtetro.wifi.plug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.app.Event;
import com.elnotra.rfdevice.DoorMagDevice;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDeviceFactory;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.rfdevice.RfLightCommand;
import com.elnotra.rfdevice.RfLightDevice;
import com.elnotra.rfdevice.presenter.RfCatchPresenterImpl;
import com.elnotra.rfdevice.presenter.TimerTaskPresenterImpl;
import com.elnotra.rfdevice.view.RfCatchContract;
import com.elnotra.rfdevice.view.TimerTaskContract;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.client.impl.RfEventClient;
import com.ixtetro.icontrol.entity.RfSecurityEvent;
import com.ixtetro.network.service.PlugNetworkCallbacks;
import com.ixtetro.network.service.PlugNetworkService;
import com.ixtetro.plug.bean.PlugDevice;
import com.ixtetro.plug.bean.PlugDeviceInfo;
import com.ixtetro.plug.bean.PlugInfo;
import com.ixtetro.plug.bean.PlugTimer;
import com.ixtetro.plug.bean.RfPlugItem;
import com.ixtetro.plug.impl.WifiPlugConnector;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;
import com.tiaqiaa.plug.PlugCallbacks;
import com.ixtetro.icontrol.AppDriver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubdevice.PlugDeviceStandIn;
import stubserver.StubServer;

/**
 * The plug code against the plug device stand-in and the stand-in server: a new plug is set up on
 * the Wi-Fi, found, added to the logged-in user's account, renamed and given a timer; a U-bang's RF
 * light changes colour; a door sensor is caught and its alarm shows in the history.
 */
@RunWith(RobolectricTestRunner.class)
public class PlugDeviceTest {

    /**
     * The same token names the gateway in WifiPlugManager (through gateway) and in
     * PlugDeviceStandIn (device, trigger, alarm), so both sides must use this one value.
     */
    private static final String HALL_GATEWAY = "ubang-4e77b10001";

    private StubServer server;
    private PlugDeviceStandIn devices;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The URL and address are read only after both have started, so the preferences point at
        // wherever they actually listen.
        server = StubServer.start(0);
        devices = PlugDeviceStandIn.start(0);
        context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, unlike apply, so both preferences are stored before any
        // client built later in the test reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("server_url", server.url())
                .putString(WifiPlugApi.PREF_PLUG_HOST, devices.address())
                .commit();
    }

    @After
    public void tearDown() {
        devices.stop();
        server.stop();
    }

    /**
     * If until returns with the reference still null, the assertion fails here with "no answer"
     * instead of a NullPointerException further on.
     */
    static <T> T waitFor(AtomicReference<T> ref) throws InterruptedException {
        AppDriver.until(() -> ref.get() != null);
        assertNotNull("no answer", ref.get());
        return ref.get();
    }

    /** Logs Li Lei in on the stand-in server and keeps the session as the app does. */
    private UserInfo login() throws InterruptedException {
        // The callback's code and message are ignored; only a non-null UserInfo ends the wait, so
        // a refused login fails in waitFor.
        final AtomicReference<UserInfo> user = new AtomicReference<>();
        new LoginClient(context).login("13800000001", null, "remote123", null, (code, message, info) -> user.set(info));
        UserInfo info = waitFor(user);
        // Saving the session lets clients created later read the logged-in user.
        LoginClient.saveUserInfo(info, context);
        return info;
    }

    /**
     * Builds and saves a gateway record in WifiPlugManager without connecting to it, using the
     * fixed type 2, sub type 201 and group 1.
     */
    private WifiPlug gateway(String token) {
        WifiPlug plug = new WifiPlug();
        plug.setToken(token);
        plug.setName("Hall gateway");
        plug.setDevice_type(2);
        plug.setSub_type(201);
        plug.setGroup(1);
        WifiPlugManager.getInstance().savePlug(plug);
        return plug;
    }

    @Test
    public void newPlugIsSetUpFoundAddedRenamedAndGivenATimer() throws Exception {
        UserInfo user = login();

        // the plug waiting for a network joins the one the user enters
        final AtomicReference<Boolean> configured = new AtomicReference<>();
        // The callback's Boolean is stored as is, so assertTrue fails on false and waitFor fails
        // if the callback never comes.
        WifiPlugManager.getInstance().configureWifi("HomeNet-5F", "sunflower88", configured::set);
        assertTrue(waitFor(configured));
        WifiPlugManager.getInstance().saveWifiInfo("HomeNet-5F", "sunflower88");

        final AtomicReference<List<PlugInfo>> found = new AtomicReference<>();
        // Each answering plug is checked; if several carried the token, the last one would be
        // kept.
        new WifiPlugConnector(context).search((code, plugs) -> found.set(plugs));
        PlugInfo fresh = null;
        for (PlugInfo info : waitFor(found)) {
            if ("plug-8c1f2a0150".equals(info.getToken())) {
                fresh = info;
            }
        }
        assertNotNull("the new plug answers the search", fresh);

        // connect fills in the plug's firmware version from the device, which the next assertion
        // checks.
        final WifiPlug plug = new WifiPlug(fresh);
        final AtomicReference<Boolean> connected = new AtomicReference<>();
        WifiPlugManager.getInstance().connect(plug, connected::set);
        assertTrue(waitFor(connected));
        assertEquals("TQ_WIFIPLG_V103_TJUB", plug.getVersion());
        WifiPlugManager.getInstance().addPlug(plug);
        assertEquals(plug, WifiPlugManager.getInstance().findWifiPlug("plug-8c1f2a0150"));

        // the plug is in the account of the logged-in user (seeded as tk-alice-5d21c8)
        final AtomicReference<List<PlugDevice>> listed = new AtomicReference<>();
        // Retries the account listing up to 50 times until at least 4 plugs come back. listed is
        // cleared each round so waitFor waits for the new reply instead of returning the previous
        // list. A null reply becomes an empty list, so the loop retries rather than failing in
        // waitFor.
        for (int i = 0; i < 50 && (listed.get() == null || listed.get().size() < 4); i++) {
            listed.set(null);
            new PlugNetworkService(context).loadPlugs(-1, user.getToken(), new PlugNetworkCallbacks.OnPlugListListener() {
                @Override
                public void onPlugListResult(int code, List<PlugDevice> plugs) {
                    listed.set(plugs == null ? new ArrayList<PlugDevice>() : plugs);
                }
            });
            waitFor(listed);
        }
        boolean inAccount = false;
        for (PlugDevice device : listed.get()) {
            // With |= a later non-matching device cannot clear a match that was already found.
            inAccount |= "plug-8c1f2a0150".equals(device.getDevice_token());
        }
        assertTrue("uploaded under the user's account", inAccount);

        // made current, renamed on the plug
        WifiPlugManager.getInstance().setCurrentPlug(plug, true);
        // The API object is bound to this user's token and this plug; rename, getDeviceInfo and
        // loadTimers all go through it.
        WifiPlugApi api = WifiPlugApi.getInstance(user.getToken(), plug, context);
        final AtomicReference<Integer> renamed = new AtomicReference<>();
        api.rename("Study plug", new PlugCallbacks.Callback() {
            @Override
            public void onResult(int code) {
                renamed.set(code);
            }
        });
        // Only code 0 passes; any other rename result fails here.
        assertEquals(0, (int) waitFor(renamed));
        final AtomicReference<PlugDeviceInfo> info = new AtomicReference<>();
        api.getDeviceInfo(new PlugCallbacks.OnPlugInfoListener() {
            @Override
            public void onPlugInfo(int code, PlugDeviceInfo deviceInfo) {
                info.set(deviceInfo);
            }
        });
        // Reading the name back from the device proves the rename reached the plug, not only the
        // local record.
        assertEquals("Study plug", waitFor(info).getName());

        // a 45 minute delay timer sending the TV's power key
        final AtomicReference<Boolean> saved = new AtomicReference<>();
        // The view only records the save outcome: true on success, false with any error code.
        TimerTaskPresenterImpl presenter = new TimerTaskPresenterImpl(new TimerTaskContract.TimerTaskView() {
            @Override
            public void onSaveSuccess() {
                saved.set(true);
            }

            @Override
            public void showSaveError(int errorCode) {
                saved.set(false);
            }
        }, -1);
        // start comes first, then mode, minutes and the chosen key, and save last, so save sees
        // the complete timer.
        presenter.start();
        presenter.setTimerMode(1);
        presenter.setMinutes(45);
        Remote remote = new Remote();
        remote.setName("TV");
        RemoteKey key = new RemoteKey();
        key.setName("Power");
        InfraredCode code = new InfraredCode();
        code.setFreq(38000);
        code.setData(new byte[]{1, 2, 3, 4});
        key.setInfrareds(Collections.singletonList(code));
        Intent data = new Intent();
        data.putExtra("remote", JSON.toJSONString(remote));
        data.putExtra("key", JSON.toJSONString(key));
        // The presenter reads the chosen remote and key from the intent's JSON extras, sent with
        // request code 101 and RESULT_OK.
        presenter.handleActivityResult(101, Activity.RESULT_OK, data);
        presenter.save();
        assertTrue(waitFor(saved));

        // The timer is checked on the device itself: exactly one timer, type 1 (the mode set
        // above), with action id 1202.
        List<JSONObject> timers = devices.device("plug-8c1f2a0150").timers;
        assertEquals(1, timers.size());
        assertEquals(1, timers.get(0).getIntValue("timerType"));
        assertEquals(1202, timers.get(0).getJSONObject("action").getIntValue("id"));
        final AtomicReference<List<PlugTimer>> listedTimers = new AtomicReference<>();
        api.loadTimers((c, list) -> listedTimers.set(list));
        assertEquals(1, waitFor(listedTimers).size());
        // getLateTaskMinutes maps the timer's id_seq through the plug config's late-timer periods
        // back to minutes, which must give the 45 set above.
        assertEquals(45, WifiPlugManager.getInstance().getLateTaskMinutes(
                WifiPlugManager.getInstance().getPlugConfig().getLateTimerTaskPeriods(), waitFor(listedTimers).get(0).getId_seq()));
    }

    @Test
    public void rfLightOfTheGatewayChangesColour() throws Exception {
        // The returned user is unused; the call matters for the session it saves.
        login();
        final WifiPlug gateway = gateway(HALL_GATEWAY);
        final AtomicReference<List<RfPlugItem>> items = new AtomicReference<>();
        // The RF list is requested with a null token.
        WifiPlugApi.create(null, gateway, context).listRfDevices(new PlugCallbacks.RfListCallback() {
            @Override
            public void onRfListResult(int code, List<RfPlugItem> list) {
                items.set(list);
            }
        });
        List<RfDevice> rfDevices = new ArrayList<>();
        for (RfPlugItem item : waitFor(items)) {
            // The factory returns null for items it does not map; those are skipped, so rfDevices
            // may be shorter than the list.
            RfDevice device = RfDeviceFactory.create(item, 1, gateway.getToken(), gateway.getName());
            if (device != null) {
                rfDevices.add(device);
            }
        }
        // The owner arguments match those given to the factory, and the devices are read back
        // below by the gateway token.
        RfDeviceManager.getInstance().saveDevices(rfDevices, 1, gateway.getToken(), gateway.getName());

        RfLightDevice light = null;
        for (RfDevice device : RfDeviceManager.getInstance().getDevices(gateway.getToken())) {
            // The last device of type 4 wins; the cast fails the test if that device is not an
            // RfLightDevice.
            if (device.getType() == 4) {
                light = (RfLightDevice) device;
            }
        }
        assertNotNull("the colour light is kept as an RfLightDevice", light);

        RfLightCommand command = new RfLightCommand(light, context);
        command.setPower(true);
        command.setRgb((byte) 200, (byte) 40, (byte) 10);
        final AtomicReference<Boolean> on = new AtomicReference<>();
        // on becomes true only when the query succeeds with code 0 and reports the light as on.
        command.querySwitchStatus((code, status) -> on.set(code == 0 && status));
        assertTrue(waitFor(on));

        // The lamp is looked up on the device by the light's address to check that power and RGB
        // actually arrived.
        PlugDeviceStandIn.RfDevice lamp = devices.device(HALL_GATEWAY).rf(light.getAddress());
        assertTrue(lamp.power);
        assertEquals((byte) 200, lamp.red);
        assertEquals((byte) 40, lamp.green);
        assertEquals((byte) 10, lamp.blue);

        // the mode query reads the lamp's colour and white back
        command.setWhiteLevel((byte) 90);
        // Zeroing the local colour fields means any values seen after queryMode can only come from
        // the lamp's reply.
        light.setRed((byte) 0);
        light.setGreen((byte) 0);
        light.setBlue((byte) 0);
        light.setWhite((byte) 0);
        final AtomicReference<Integer> queried = new AtomicReference<>();
        command.queryMode((code, device) -> queried.set(code));
        assertEquals(0, (int) waitFor(queried));
        assertEquals((byte) 200, light.getRed());
        assertEquals((byte) 40, light.getGreen());
        assertEquals((byte) 10, light.getBlue());
        assertEquals((byte) 90, light.getWhite());
    }

    @Test
    public void caughtDoorSensorAlarmShowsInTheHistory() throws Exception {
        login();
        final WifiPlug gateway = gateway(HALL_GATEWAY);
        // Each event the device reports is added to the server's rf_events table under the
        // server's lock; the history query below reads from that table.
        devices.setEventSink(event -> {
            synchronized (server) {
                server.table("rf_events").add(event);
            }
        });

        // The subscriber is registered before startCatch so the catch event cannot arrive unheard,
        // and it is unregistered once the event has arrived.
        CatchSubscriber subscriber = new CatchSubscriber();
        final AtomicReference<Event> caught = subscriber.caught;
        EventBus.getDefault().register(subscriber);
        RfCatchPresenterImpl presenter = new RfCatchPresenterImpl(new RfCatchContract.RfCatchView() {
            @Override
            public void setCatchState(int state) {
            }

            @Override
            public void openUrl(String url) {
            }

            @Override
            public void showRenameDialog(RfDevice rfDevice) {
            }
        }, gateway);
        // The catch is started for type 3, and the trigger below uses the same type 3 with a
        // five-byte address.
        presenter.startCatch(3);
        final byte[] address = {0x5a, 0x11, 0x22, 0x33, 3};
        devices.trigger(HALL_GATEWAY, address, 3, 433);
        Event event = waitFor(caught);
        EventBus.getDefault().unregister(subscriber);
        // The event carries a result code of 0 and the caught DoorMagDevice, whose address and
        // owner must match what was triggered.
        assertEquals(0, (int) (Integer) event.getObject());
        DoorMagDevice sensor = (DoorMagDevice) event.getObject2();
        assertArrayEquals(address, sensor.getAddress());
        assertEquals(HALL_GATEWAY, sensor.getOwnerId());

        // the door opens: the gateway reports it, the history lists it
        assertNotNull(devices.alarm(HALL_GATEWAY, address));
        final AtomicReference<List<RfSecurityEvent>> history = new AtomicReference<>();
        new RfEventClient(context).getSecurityEvents(HALL_GATEWAY, address, 0, (code, events) -> history.set(events));
        List<RfSecurityEvent> events = waitFor(history);
        assertEquals(1, events.size());
        assertArrayEquals(address, events.get(0).getRf_device());
        // For this sensor and event, the history message is the sensor's model name.
        assertEquals(sensor.getModel(), RfDeviceFactory.getEventMessage(sensor, events.get(0)));
    }

    /** Takes the catch outcome (event 23002) as the catch screens do. */
    public static class CatchSubscriber {
        /**
         * Each matching event overwrites the previous one; waitFor returns as soon as the first
         * has been set.
         */
        final AtomicReference<Event> caught = new AtomicReference<>();

        @Subscribe
        public void onEvent(Event event) {
            // Other events on the default bus are ignored.
            if (event.getId() == 23002) {
                caught.set(event);
            }
        }
    }
}
