package com.elnotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.ixtetro.icontrol.AppDriver;
import com.ixtetro.icontrol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** F9: the DialogUtils dialogs the screens show, and the screens their buttons open. */
@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {

    private AppDriver app;
    private Application context;

    @Before
    public void start() throws Exception {
        app = new AppDriver(false);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        app.close();
    }

    /** Without an IR emitter the main screen pops up the no-IR tip; its OTG button opens the accessory page. */
    @Test
    public void noIrTipOpensTheAccessoryPage() throws Exception {
        app.launch();
        assertTrue(app.shows(context.getString(R.string.has_no_ir_device)));
        Dialog tip = ShadowDialog.getLatestDialog();
        Activity page = app.click(tip.findViewById(R.id.btn_usb_show));
        assertEquals("com.ixtetro.icontrol.AdActivity", page.getClass().getName());
        assertEquals(10007, page.getIntent().getIntExtra("intent_url_type", 0));
    }
}
