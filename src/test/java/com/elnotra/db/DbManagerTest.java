/*
 * A Robolectric test that stores a scene and a remote with two keys and their infrared codes
 * through DbManager's singleton, reads them back, and then deletes the remote. It checks four
 * things. The scene lists the remote both by id and as an object. Keys come back in insertion
 * order with their codes, freq and positions. The brand can be looked up. Deleting the remote
 * removes it from the scene's remotes.
 */
package com.elnotra.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtetro.remote.entity.Brand;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.KeyPosition;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    /**
     * Builds a key with one InfraredCode per byte array, each tagged with the key's id and type
     * and with freq 38000, and with ir_mark set to the array's length. It adds one position with
     * orientation 1.
     */
    private static RemoteKey key(long id, int type, String name, byte[]... codes) {
        RemoteKey key = new RemoteKey();
        key.setId(id);
        key.setType(type);
        key.setName(name);
        List<InfraredCode> infrareds = new ArrayList<>();
        for (byte[] data : codes) {
            InfraredCode ir = new InfraredCode();
            ir.setKey_id(id);
            ir.setKey_type(type);
            ir.setData(data);
            ir.setFreq(38000);
            ir.setIr_mark(data.length);
            infrareds.add(ir);
        }
        key.setInfrareds(infrareds);
        KeyPosition position = new KeyPosition();
        position.setKey_id(id);
        position.setOrientation(1);
        key.setPositions(Collections.singletonList(position));
        return key;
    }

    @Test
    public void sceneWithRemoteKeysAndIrCodesIsStoredAndReadBack() {
        // This is a shared singleton, so the check for exactly one scene relies on no other scene
        // being stored when the test starts.
        DbManager db = DbManager.getInstance();

        Scene scene = new Scene();
        scene.setNo(3);
        scene.setName("Living room");
        db.saveScene(scene);

        Brand brand = new Brand();
        brand.setId(42);
        brand.setBrand_en("Acme");
        Remote remote = new Remote();
        remote.setId("r-100");
        remote.setType(1);
        remote.setModel("TV-9");
        remote.setBrand(brand);
        remote.setBrand_id(42);
        List<RemoteKey> keys = new ArrayList<>();
        keys.add(key(11, 800, "power", new byte[]{1, 2, 3, 4}));
        keys.add(key(12, 801, "1", new byte[]{5, 6}, new byte[]{7, 8, 9}));
        remote.setKeys(keys);
        db.saveRemote(remote, false);
        db.addRemoteToScene(scene, remote);

        List<Scene> scenes = db.getScenes();
        assertEquals(1, scenes.size());
        Scene stored = scenes.get(0);
        assertEquals(3, stored.getNo());
        assertEquals("Living room", stored.getName());
        // The scene must hold the remote both as the id list ["r-100"] and as a loaded Remote
        // object.
        assertEquals(Collections.singletonList("r-100"), stored.getRemote_ids());
        assertEquals(1, stored.getRemotes().size());

        Remote read = stored.getRemotes().get(0);
        assertEquals("TV-9", read.getModel());
        // The brand's English name and the model are joined with a space: "Acme" and "TV-9" give
        // "Acme TV-9".
        assertEquals("Acme TV-9", db.getRemoteName(read));
        // create_time is not set by the test, yet it must be non-null after the round trip.
        assertNotNull(read.getCreate_time());
        assertEquals(2, read.getKeys().size());
        RemoteKey power = read.getKeys().get(0);
        assertEquals(800, power.getType());
        // The test never sets remote_id on the keys, but each key that is read back must carry the
        // remote's id.
        assertEquals("r-100", power.getRemote_id());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, power.getInfrareds().get(0).getData());
        assertEquals(38000, power.getInfrareds().get(0).getFreq());
        assertEquals(1, power.getPositions().get(0).getOrientation());
        RemoteKey one = read.getKeys().get(1);
        assertEquals(2, one.getInfrareds().size());
        assertArrayEquals(new byte[]{7, 8, 9}, one.getInfrareds().get(1).getData());
        // The second code of key 12 still has key_id 12, so each code stays tied to its own key
        // after reading.
        assertEquals(12, one.getInfrareds().get(1).getKey_id());

        assertEquals(42, db.getBrandById(42).getId());
        assertTrue(db.containsRemote("r-100"));
        // A remote that is already stored must not need a download.
        assertTrue(!db.needDownloadRemote("r-100"));

        db.deleteRemoteById("r-100");
        assertNull(db.getRemote("r-100"));
        // After the deletion the scene still exists, but it lists no remote objects.
        assertEquals(0, db.getScenes().get(0).getRemotes().size());
    }
}
