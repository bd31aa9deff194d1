/*
 * Runs PlugNetworkService and TuziVideoApi against a StubServer started for each test, whose URL
 * is stored under server_url in the default shared preferences before any service is created. The
 * single test uploads a plug for the CAROL token, reads back the type 1 plug list for that token
 * and checks each field, then parses a video search by name. Each network callback fills an
 * AtomicReference, and waitFor polls it through AppDriver.until before any assert reads the
 * result.
 */
package com.ixtetro.network.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.elnotra.tuzi.entity.TuziVideoBean;
import com.elnotra.tuzi.entity.TuziVideoItemBean;
import com.elnotra.tuzi.entity.VideoSource;
import com.elnotra.tuzi.impl.TuziVideoApi;
import com.ixtetro.plug.bean.PlugDevice;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.icontrol.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/**
 * PlugNetworkService and TuziVideoApi against the stand-in server: a plug uploaded for an account
 * is in that account's plug list, and a video search finds the seeded videos by name.
 */
@RunWith(RobolectricTestRunner.class)
public class PlugAndVideoServerTest {

    /**
     * Token passed to both uploadPlug and loadPlugs, so the list read back is the one the server
     * keeps for the same account.
     */
    private static final String CAROL = "tk-carol-1f6b44";

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Port 0 goes to StubServer.start, and the address is read back with server.url() rather
        // than fixed in the test.
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the setting is in place before the service below is
        // constructed.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server_url", server.url()).commit();
    }

    @After
    public void tearDown() {
        // Stops the server after every test so the next setUp starts a new one.
        server.stop();
    }

    /**
     * If the wait ends without an answer, the assert fails with a readable message instead of a
     * NullPointerException further down.
     */
    private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        AppDriver.until(() -> ref.get() != null);
        assertNotNull("no answer from the stand-in server", ref.get());
    }

    @Test
    public void uploadedPlugIsListedAndVideoSearchFindsByName() throws Exception {
        PlugNetworkService service = new PlugNetworkService(context);
        WifiPlug plug = new WifiPlug();
        plug.setToken("plug-test-0001");
        plug.setName("Desk plug");
        plug.setDevice_type(1);
        plug.setRemote_id("rm-ac-2001");

        final AtomicReference<Integer> uploaded = new AtomicReference<>();
        service.uploadPlug(plug, "carol", CAROL, "Carol-AP", "green-tea-42", 1, code -> uploaded.set(code));
        waitFor(uploaded);
        // The upload code is checked before listing, so a failed upload fails here and not as a
        // wrong list size.
        assertEquals(10000, (int) uploaded.get());

        final AtomicReference<List<PlugDevice>> listed = new AtomicReference<>();
        final int[] listCode = new int[1];
        // The first argument 1 matches the device type set on the plug above, which the size check
        // below depends on.
        service.loadPlugs(1, CAROL, new PlugNetworkCallbacks.OnPlugListListener() {
            @Override
            public void onPlugsLoaded(int code, List<PlugDevice> plugs) {
                listCode[0] = code;
                listed.set(plugs);
            }
        });
        // listed is set after listCode in the callback, so once listed is non-null the code is
        // already stored.
        waitFor(listed);
        assertEquals(10000, listCode[0]);
        // carol's seeded gateway is device type 2, so only the new plug is of type 1
        assertEquals(1, listed.get().size());
        PlugDevice device = listed.get().get(0);
        assertEquals("plug-test-0001", device.getDevice_token());
        assertEquals("Desk plug", device.getDevice_name());
        assertEquals("Carol-AP", device.getWifi_name());
        assertEquals("rm-ac-2001", device.getRemote_id());
        // The group comes from the last numeric argument given to uploadPlug.
        assertEquals(1, device.getGroup());

        // getFieldParam gives the VideoName field's parameter for the TUZI source; searchVideos
        // returns raw JSON, parsed into TuziVideoBean here.
        String field = TuziVideoApi.getFieldParam(VideoSource.TUZI, TuziVideoApi.SearchField.VideoName);
        TuziVideoBean found = JSON.parseObject(new TuziVideoApi().searchVideos(VideoSource.TUZI, "harbour", field, 1, 21, context),
                TuziVideoBean.class);
        assertEquals(200, found.getStatus());
        // The total comes back as a string, hence the compare with "2".
        assertEquals("2", found.getData().getTotal());
        // Each name must contain the term ignoring case; a name such as "Harbour Lights" passes
        // once lowercased.
        for (TuziVideoItemBean item : found.getData().getList()) {
            assertTrue(item.getName(), item.getName().toLowerCase().contains("harbour"));
        }
    }
}
