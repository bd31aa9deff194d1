package com.ixtetro.icontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;

import com.elnotra.db.DbManager;
import com.elnotra.util.IrSenderTest;
import com.ixtetro.remote.entity.Remote;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * Adding a remote from the appliance types the first run opens: type, brand, matching, the
 * remote in the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {IrSenderTest.ShadowIrEmitter.class, AddRemoteJobsTest.ShadowStillAnimation.class})
public class AddRemoteJobsTest {

    /**
     * The matching screens mark the key to test with an endless animation; under Robolectric each
     * frame of it advances the clock, so the looper would never be idle. Here animations end at once.
     */
    @Implements(Animation.class)
    public static class ShadowStillAnimation {
        @Implementation
        protected boolean getTransformation(long currentTime, Transformation outTransformation) {
            return false;
        }
    }

    private AppDriver app;

    @After
    public void close() {
        app.close();
    }

    /** First run: Agree, then the appliance types. */
    private void startAtTheTypes() throws Exception {
        app = new AppDriver(true);
        app.launch("Agree");
        assertEquals(MachineTypeSelectActivity.class, app.current.getClass());
    }

    private void search(int input, String text) throws Exception {
        ((EditText) app.current.findViewById(input)).setText(text);
        app.follow();
    }

    /** C1: the TV tile opens the brand list for type 1, filled with the server's brands. */
    @Test
    public void tvTypeOpensItsBrandList() throws Exception {
        startAtTheTypes();
        app.click(R.id.rlayout_tv);
        assertEquals(BrandSelectActivity.class, app.current.getClass());
        assertEquals(1, app.current.getIntent().getIntExtra("intent_params_machine_type", 0));
        assertTrue(app.texts().toString(), app.shows("Airmate"));
    }

    /** C2: the keyword keeps the brands that contain it; the letter bar scrolls to its letter. */
    @Test
    public void brandSearchAndLetterBar() throws Exception {
        startAtTheTypes();
        app.click(R.id.rlayout_tv);
        assertFalse(app.shows("Sony"));
        app.tap("S");
        assertTrue(app.texts().toString(), app.shows("Sony"));
        search(R.id.edittext_search_input, "son");
        assertTrue(app.shows("Sony"));
        assertTrue(app.shows("Epson"));
        assertFalse(app.shows("Airmate"));
    }

    /**
     * C5: a Sony TV; its test key sends IR, the user confirms it: the whole remote is downloaded
     * from the server, stored with its keys, and the new room screen opens to hold it.
     */
    @Test
    public void exactMatchDownloadsAndStoresTheConfirmedRemote() throws Exception {
        startAtTheTypes();
        app.click(R.id.rlayout_tv);
        search(R.id.edittext_search_input, "son");
        app.tapRow("Sony");
        assertEquals(NewExactMatchRemoteActivity.class, app.current.getClass());
        int sent = IrSenderTest.ShadowIrEmitter.patterns.size();
        app.tap("Power");
        assertEquals(sent + 1, IrSenderTest.ShadowIrEmitter.patterns.size());
        assertTrue(DbManager.getInstance().getAllRemotes().isEmpty());

        app.click(R.id.layoutConfirmYes);
        assertEquals(AddSceneActivity.class, app.current.getClass());
        List<Remote> remotes = DbManager.getInstance().getAllRemotes();
        assertEquals(1, remotes.size());
        assertEquals("10001", remotes.get(0).getId());
        assertEquals(1, remotes.get(0).getBrand_id());
        assertEquals(13, remotes.get(0).getKeys().size());
        assertEquals("10001", app.server.table("downloads").getJSONObject(0).getString("remote_id"));
    }
}
