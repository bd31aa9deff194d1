package com.ixtetro.icontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.db.DbManager;
import com.elnotra.util.IrSenderTest;
import com.elnotra.util.RemoteManager;
import com.elnotra.app.IControlApplication;
import com.elnotra.view.remotelayout.KeyView;
import com.ixtetro.ircode.impl.IrCodeBuilder;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.Scene;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Operating IR remotes from the Remote tab, with a remote in the database the way the matching
 * screens store it. The phone's emitter is IrSenderTest's shadow, which records what is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IrSenderTest.ShadowIrEmitter.class)
public class RemoteControlJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver(false);
        IrSenderTest.ShadowIrEmitter.patterns.clear();
        IrSenderTest.ShadowIrEmitter.frequencies.clear();
    }

    @After
    public void stop() {
        app.close();
    }

    /** Stores the stand-in server's remote as the matching screens do: remote, keys, scene, shown remote. */
    private Remote putRemote(String id) {
        JSONArray remotes = app.server.table("remotes");
        Remote remote = null;
        for (int i = 0; i < remotes.size(); i++) {
            JSONObject row = remotes.getJSONObject(i);
            if (id.equals(row.getString("id"))) {
                remote = row.toJavaObject(Remote.class);
            }
        }
        Scene scene = RemoteManager.getInstance().getCurrentScene();
        if (scene == null) {
            scene = new Scene();
            scene.setNo(0);
            scene.setName("Living room");
            DbManager.getInstance().saveScene(scene);
            RemoteManager.getInstance().getScenes().add(scene);
            RemoteManager.getInstance().setCurrentScene(scene);
        }
        DbManager.getInstance().insertRemote(remote);
        DbManager.getInstance().insertRemoteKeys(remote);
        DbManager.getInstance().addRemoteToScene(scene, remote);
        IControlApplication.peekInstance().saveRoomRemoteId(scene.getNo(), remote.getId());
        return remote;
    }

    /** The shown fragment of this type, in the screen or in the fragments it holds. */
    private <T> T page(Class<T> type) {
        return page(((FragmentActivity) app.current).getSupportFragmentManager(), type);
    }

    private <T> T page(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
            T inner = f.isAdded() ? page(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private KeyView keyView(View view, int type) {
        if (view instanceof KeyView && ((KeyView) view).getKey() != null && ((KeyView) view).getKey().getType() == type) {
            return (KeyView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                KeyView found = keyView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private RemoteKey key(Remote remote, int type) {
        for (RemoteKey k : remote.getKeys()) {
            if (k.getType() == type) {
                return k;
            }
        }
        return null;
    }

    /** B1+B2: the Remote tab shows the stored TV remote; tapping Power sends its code through ConsumerIrManager. */
    @Test
    public void remoteTabShowsTheStoredRemoteAndAKeyTapSendsItsPattern() throws Exception {
        Remote tv = putRemote("10001");
        app.launch("Remote");
        System.out.println("TEXTS " + app.texts());
        assertTrue(page(NormalIrRemoteFragment.class) != null);
        KeyView power = keyView(app.current.getWindow().getDecorView(), 800);
        app.click(power);
        assertEquals(1, IrSenderTest.ShadowIrEmitter.patterns.size());
        assertArrayEquals(IrCodeBuilder.toPattern(key(tv, 800).getInfrareds().get(0).getData()),
                IrSenderTest.ShadowIrEmitter.patterns.get(0));
    }
}
