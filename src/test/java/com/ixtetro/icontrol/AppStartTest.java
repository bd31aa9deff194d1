package com.ixtetro.icontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elnotra.util.VariableManager;
import com.ixtetro.icontrol.smart.IxtetroSmartFragment;
import com.ixtetro.main.MineMainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android would: the manifest's Application, then its MAIN/LAUNCHER activity,
 * with the stand-in server running. It follows the screens the start opens, taps the views whose
 * text is named in -Dtap (comma-separated, in order; -Dtap2 for the second run), prints the screen it ends on with its visible
 * texts and saves a PNG of it in target/start-N.png. -Druns=2 starts the app a second time, as a
 * user who comes back (the preferences and database stay).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        app = new AppDriver(true);
    }

    @After
    public void stopServer() {
        app.close();
    }

    @Test
    public void startFromTheLauncher() throws Exception {
        int runs = Integer.getInteger("runs", 1);
        String taps = System.getProperty("tap", "");
        for (int run = 1; run <= runs; run++) {
            Activity shown = app.launch((run == 1 ? taps : System.getProperty("tap" + run, "")).split(","));
            assertNotNull(shown);
            report(shown, run);
            app.stop();
        }
    }

    /**
     * A new user agrees to the privacy page and lands on the appliance types; the next start
     * goes straight to the main screen.
     */
    @Test
    public void firstRunAgreesToPrivacyThenNextStartShowsTheMainScreen() throws Exception {
        Activity first = app.launch("Agree");
        assertEquals(MachineTypeSelectActivity.class, first.getClass());
        app.stop();
        Activity next = app.launch();
        assertEquals(BaseRemoteActivity.class, next.getClass());
    }

    /** A returning user's main screen: the Smart and Mine tabs each show their page. */
    @Test
    public void mainScreenTabsShowTheirPages() throws Exception {
        VariableManager.getInstance().setNeedShowWelcomePage(false);
        Activity main = app.launch("Smart");
        assertEquals(BaseRemoteActivity.class, main.getClass());
        assertTrue(app.visible(IxtetroSmartFragment.class));
        app.tap("Mine");
        assertTrue(app.visible(MineMainFragment.class));
        assertFalse(app.visible(IxtetroSmartFragment.class));
    }

    /** Cancel on the privacy page ends the app. */
    @Test
    public void cancelOnThePrivacyPageEndsTheApp() throws Exception {
        Activity welcome = app.launch("Cancel");
        assertEquals(WelcomeActivity.class, welcome.getClass());
        assertTrue(welcome.isFinishing());
    }

    /** On the main screen one back press only warns; a second within 2 s leaves. */
    @Test
    public void doubleBackLeavesTheMainScreen() throws Exception {
        VariableManager.getInstance().setNeedShowWelcomePage(false);
        Activity main = app.launch();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private void report(Activity activity, int run) throws Exception {
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<>();
            AppDriver.collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("START run " + run + ": dialog over the screen: " + dialogTexts);
        }
        List<String> texts = new ArrayList<>();
        AppDriver.collectTexts(root, texts);
        System.out.println("START run " + run + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        for (String t : texts) {
            System.out.println("  | " + t);
        }
        int w = 720;
        int h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            // the dialog's window over the dimmed screen, centred, as Android shows it
            View window = dialog.getWindow().getDecorView();
            window.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(h * 9 / 10, View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            canvas.drawColor(0x99000000);
            canvas.translate((w - window.getMeasuredWidth()) / 2f, (h - window.getMeasuredHeight()) / 2f);
            window.draw(canvas);
        }
        File out = new File("target/start-" + run + ".png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("  saved " + out.getPath());
    }
}
