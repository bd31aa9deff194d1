package com.ixtetro.icontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elnotra.util.VariableManager;
import com.ixtetro.icontrol.smart.IxtetroSmartFragment;
import com.ixtetro.main.MineMainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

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

    private StubServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        // The app keeps its preferences behind static helpers, which outlive one test: each test
        // starts as a new user unless it says otherwise.
        VariableManager.getInstance().setNeedShowWelcomePage(true);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startFromTheLauncher() throws Exception {
        int runs = Integer.getInteger("runs", 1);
        String taps = System.getProperty("tap", "");
        for (int run = 1; run <= runs; run++) {
            Activity shown = launch(run == 1 ? taps : System.getProperty("tap" + run, ""));
            assertNotNull(shown);
            report(shown, run);
            for (ActivityController<?> c : controllers) {
                c.pause().stop().destroy();
            }
            controllers.clear();
        }
    }

    /**
     * A new user agrees to the privacy page and lands on the appliance types; the next start
     * goes straight to the main screen.
     */
    @Test
    public void firstRunAgreesToPrivacyThenNextStartShowsTheMainScreen() throws Exception {
        Activity first = launch("Agree");
        assertEquals(MachineTypeSelectActivity.class, first.getClass());
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        controllers.clear();
        Activity next = launch("");
        assertEquals(BaseRemoteActivity.class, next.getClass());
    }

    /** A returning user's main screen: the Smart and Mine tabs each show their page. */
    @Test
    public void mainScreenTabsShowTheirPages() throws Exception {
        VariableManager.getInstance().setNeedShowWelcomePage(false);
        Activity main = launch("Smart");
        assertEquals(BaseRemoteActivity.class, main.getClass());
        assertTrue(visible((FragmentActivity) main, IxtetroSmartFragment.class));
        View mine = findByText(main.getWindow().getDecorView(), "Mine");
        ((View) mine.getParent()).performClick();
        follow(main);
        assertTrue(visible((FragmentActivity) main, MineMainFragment.class));
        assertFalse(visible((FragmentActivity) main, IxtetroSmartFragment.class));
    }

    /** Cancel on the privacy page ends the app. */
    @Test
    public void cancelOnThePrivacyPageEndsTheApp() throws Exception {
        Activity welcome = launch("Cancel");
        assertEquals(WelcomeActivity.class, welcome.getClass());
        assertTrue(welcome.isFinishing());
    }

    /** On the main screen one back press only warns; a second within 2 s leaves. */
    @Test
    public void doubleBackLeavesTheMainScreen() throws Exception {
        VariableManager.getInstance().setNeedShowWelcomePage(false);
        Activity main = launch("");
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static boolean visible(FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return true;
            }
        }
        return false;
    }

    private Activity launch(String taps) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = pm.queryIntentActivities(launcher, 0);
        ResolveInfo info = found.get(0);
        launcher.setClassName(app.getPackageName(), info.activityInfo.name);
        Activity current = start(launcher);
        current = follow(current);
        for (String text : taps.split(",")) {
            if (text.trim().isEmpty()) {
                continue;
            }
            View view = null;
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                view = findByText(dialog.getWindow().getDecorView(), text.trim());
            }
            if (view == null) {
                view = findByText(current.getWindow().getDecorView(), text.trim());
            }
            if (view == null) {
                throw new AssertionError("no view shows '" + text + "' on " + current.getClass().getName());
            }
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
            current = follow(current);
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Lets the main looper and the background work run, and moves to each screen the app opens. */
    private Activity follow(Activity current) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + Long.getLong("settle", 6000L);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = start(next);
                continue;
            }
            Thread.sleep(50);
        }
        return current;
    }

    private void report(Activity activity, int run) throws Exception {
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<>();
            collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("START run " + run + ": dialog over the screen: " + dialogTexts);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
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
        root.draw(new Canvas(bitmap));
        File out = new File("target/start-" + run + ".png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("  saved " + out.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) {
                texts.add(t.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static View findByText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
