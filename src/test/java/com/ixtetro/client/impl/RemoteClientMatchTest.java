/*
 * Checks RemoteClient's remote matching against a local StubServer. Brands are fetched first, then
 * one MatchTask is passed to matchRemote again and again, and the list of candidate remotes
 * narrows as keys are marked right or wrong. Each test starts a server, stores its URL under
 * "server_url" in the default shared preferences before the client is built, and stops the server
 * afterwards. Callbacks put their answers into AtomicReferences, and await polls each one until it
 * is set.
 */
package com.ixtetro.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixtetro.remote.entity.Brand;
import com.ixtetro.remote.entity.MatchTask;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.icontrol.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.callback.RemoteCallback;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteClientMatchTest {

    private StubServer server;
    private RemoteClient client;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and the real address comes from server.url().
        server = StubServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the URL is stored before RemoteClient is constructed
        // on the next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.url()).commit();
        client = new RemoteClient(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls through AppDriver.until. If the callback never stores a value, the assertNotNull fails
     * with a message rather than returning null. A callback that stores null also counts as no
     * answer.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        AppDriver.until(() -> ref.get() != null);
        assertNotNull("no answer from the stand-in server", ref.get());
        return ref.get();
    }

    /**
     * Runs one match round with the task as it stands. The same task object is reused across
     * rounds, so each call carries every key added so far.
     */
    private List<Remote> match(MatchTask task) throws InterruptedException {
        final AtomicReference<List<Remote>> result = new AtomicReference<>();
        client.matchRemote(task, true, new RemoteCallback.RemoteListResult() {
            @Override
            public void onRemotesReceived(int code, List<Remote> remotes) {
                // A non-zero result code fails the test inside the callback, before any list is
                // stored.
                assertEquals(0, code);
                result.set(remotes);
            }
        });
        return await(result);
    }

    @Test
    public void brandsThenExactMatchNarrowsByTheUsersAnswers() throws Exception {
        final AtomicReference<List<Brand>> brands = new AtomicReference<>();
        client.fetchBrands(new RemoteCallback.BrandCallback() {
            @Override
            public void onBrands(int code, List<Brand> list) {
                assertEquals(0, code);
                brands.set(list);
            }
        });
        // If several brands had the English name "Sony", the last one in the list would be kept.
        Brand sony = null;
        for (Brand b : await(brands)) {
            if ("Sony".equals(b.getBrand_en())) {
                sony = b;
            }
        }
        assertNotNull(sony);

        // First step: the power key of Sony TVs. Two of its three remotes share a power code.
        MatchTask task = new MatchTask();
        task.setAppliance_type(1);
        task.setBrand_id(sony.getId());
        task.setNext_key(800);
        List<Remote> power = match(task);
        assertEquals(2, power.size());
        RemoteKey shared = power.get(0).getKeys().get(0);
        assertEquals(800, shared.getType());
        byte[] data = shared.getInfrareds().get(0).getData();
        // & 0xFF turns each signed byte into 0..255 so it can be compared with the int literals.
        assertEquals(0x23, data[0] & 0xFF);
        assertEquals(0x28, data[1] & 0xFF);

        // The user says yes to it: the volume key still tells the two remotes apart.
        task.addOKKey(shared);
        // The key already marked OK stays in the task; only the next key asked about changes.
        task.setNext_key(809);
        List<Remote> volume = match(task);
        assertEquals(2, volume.size());
        assertNotEquals(volume.get(0).getId(), volume.get(1).getId());

        // The user says no to the first volume code: one remote is left.
        task.addWrongKey(volume.get(0).getKeys().get(0));
        // next_key is still 809 here, so only the rejected code separates this round from the
        // last.
        List<Remote> left = match(task);
        assertEquals(1, left.size());
        assertEquals(volume.get(1).getId(), left.get(0).getId());
        // The remaining remote must also carry its brand, with the same id as the fetched Sony
        // entry.
        assertTrue(left.get(0).getBrand() != null && left.get(0).getBrand().getId() == sony.getId());
    }
}
