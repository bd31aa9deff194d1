/*
 * Reads the first remote from the server's remotes table, stores it and opens the Remote screen.
 * It then taps the key of type 800 and checks that a new, showing dialog and the no-IR-device text
 * appear. The power helper walks the decor view to find that key.
 */
package com.ixtetro.icontrol;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.elnotra.view.remotelayout.KeyView;
import com.ixtetro.remote.entity.Remote;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A phone without an IR emitter (Robolectric's own): a key tap takes the app's "no IR device" path
 * instead of sending.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteWithoutEmitterTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver(false);
    }

    @After
    public void stop() {
        app.close();
    }

    @Test
    public void keyTapWithoutEmitterShowsTheNoIrNotice() throws Exception {
        JSONArray remotes = app.server.table("remotes");
        Remote remote = remotes.getJSONObject(0).toJavaObject(Remote.class);
        RemoteControlJobsTest.store(remote);
        app.launch("Remote");
        // Any dialog shown during launch is dismissed and remembered, so the assertion below
        // cannot pass on a dialog that existed before the tap.
        Dialog before = ShadowDialog.getLatestDialog();
        if (before != null) {
            before.dismiss();
        }
        app.click(power(app.current.getWindow().getDecorView()));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice != null && notice != before && notice.isShowing());
        assertTrue(app.shows(app.current.getString(R.string.has_no_ir_device)));
    }

    /**
     * Searches depth-first in child order and returns the first key view whose key type is 800, or
     * null when the tree has none.
     */
    private KeyView power(View view) {
        if (view instanceof KeyView && ((KeyView) view).getKey() != null && ((KeyView) view).getKey().getType() == 800) {
            return (KeyView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                KeyView found = power(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
