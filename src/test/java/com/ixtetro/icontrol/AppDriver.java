package com.ixtetro.icontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elnotra.db.DbManager;
import com.elnotra.dev.DeviceManager;
import com.elnotra.tv.TvRemoteManager;
import com.elnotra.util.ConfigSyncManager;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.SharedPrefsHelper;
import com.elnotra.util.VariableManager;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.freegoods.data.FreeGoodsDataManager;
import com.ixtetro.main.MineMainFragment;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.smartscene.data.SmartSceneDataManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Drives the app as a user would, for the tests: starts the stand-in server, starts the manifest's
 * MAIN/LAUNCHER activity, follows each screen the app opens, and taps views by their visible text.
 */
public class AppDriver {

    public final StubServer server;
    public Activity current;
    /** Every screen started, in order. */
    public final List<Class<?>> started = new ArrayList<>();
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Starts the stand-in server and points the app at it; {@code newUser} shows the privacy pages. */
    public AppDriver(boolean newUser) throws Exception {
        // The app's singletons outlive one test and hold the first test's context: each test
        // starts as a fresh install with its own preferences and database.
        for (Class<?> type : new Class<?>[] {SharedPrefsHelper.class, VariableManager.class, DbManager.class,
                RemoteManager.class, DeviceManager.class, TvRemoteManager.class, ConfigSyncManager.class,
                FreeGoodsDataManager.class, SmartSceneDataManager.class, com.ixtetro.icontrol.loc.LocationManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // ButterKnife's click guard is static: a click left pending by an earlier test would block the next ones
        Field guard = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        guard.setAccessible(true);
        guard.setBoolean(null, true);
        // Robolectric's clock starts in 1970, where the app's once-a-day loads count as done today.
        SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
        server = StubServer.start(0);
        // The app keeps its preferences behind static helpers, which outlive one test.
        VariableManager.getInstance().setNeedShowWelcomePage(newUser);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", server.url()).commit();
    }

    /** Starts the app from its launcher and taps the given texts in turn. */
    public Activity launch(String... taps) throws Exception {
        return launch(null, taps);
    }

    /** Starts the app from its launcher with these extras on the launch intent, as another app or the system would. */
    public Activity launch(Bundle extras, String... taps) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = pm.queryIntentActivities(launcher, 0);
        launcher.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
        if (extras != null) {
            launcher.putExtras(extras);
        }
        current = start(launcher);
        follow();
        return tap(taps);
    }

    /** Taps the view (or its clickable parent) showing each text, on the shown dialog first, then the screen. */
    public Activity tap(String... texts) throws Exception {
        for (String text : texts) {
            if (text == null || text.trim().isEmpty()) {
                continue;
            }
            View view = null;
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0 && view == null; i--) {
                if (dialogs.get(i).isShowing()) {
                    view = findByText(dialogs.get(i).getWindow().getDecorView(), text.trim());
                }
            }
            if (view == null) {
                view = findByText(current.getWindow().getDecorView(), text.trim());
            }
            if (view == null) {
                throw new AssertionError("no view shows '" + text + "' on " + current.getClass().getName() + ": " + texts());
            }
            click(view);
        }
        return current;
    }

    /** Clicks a view, or its nearest parent that listens for clicks, and follows what it opens. */
    public Activity click(View view) throws Exception {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        return follow();
    }

    /** Clicks the view with this id on a shown dialog (the latest first) or else the current screen. */
    public Activity click(int id) throws Exception {
        View view = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0 && view == null; i--) {
            if (dialogs.get(i).isShowing()) {
                view = dialogs.get(i).findViewById(id);
            }
        }
        if (view == null) {
            view = current.findViewById(id);
        }
        if (view == null) {
            throw new AssertionError("no view " + id + " on " + current.getClass().getName());
        }
        return click(view);
    }

    /** Presses back on the current screen and follows what it opens. */
    public Activity back() throws Exception {
        current.onBackPressed();
        return follow();
    }

    /** Starts a screen with the intent another app, the system or a caller outside this commit would send. */
    public Activity open(Intent intent) throws Exception {
        current = start(intent);
        return follow();
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        started.add(type);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Lets the main looper and the background work run and moves to each screen the app opens, until
     * nothing has happened for a while (-Dquiet, ms) or -Dsettle ms have passed.
     */
    public Activity follow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        long end = now + Long.getLong("settle", 8000L);
        long quiet = Long.getLong("quiet", 800L);
        long lastEvent = now;
        while ((now = System.currentTimeMillis()) < end) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = start(next);
                lastEvent = now;
                continue;
            }
            Duration due = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            if (!due.isZero() && due.toMillis() - SystemClock.uptimeMillis() < 5000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                lastEvent = now;
            } else if (now - lastEvent > quiet) {
                break;
            }
            Thread.sleep(30);
        }
        return current;
    }

    /** The visible texts of the current screen and its shown dialog. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collectTexts(dialog.getWindow().getDecorView(), texts);
            }
        }
        collectTexts(current.getWindow().getDecorView(), texts);
        return texts;
    }

    public boolean shows(String text) {
        return texts().contains(text);
    }

    /** Whether a fragment of this type is shown on the current screen. */
    public boolean visible(Class<?> type) {
        for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return true;
            }
        }
        return false;
    }

    /** Ends every started screen and the server. */
    public void stop() {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that has already finished
            }
        }
        controllers.clear();
    }

    public void close() {
        stop();
        server.stop();
    }

    public static void collectTexts(View view, List<String> texts) {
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

    public static View findByText(View view, String text) {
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

    /**
     * Goes back to a screen under the shown one after the shown one finished: hands it the shown
     * screen's result when it was started for one, lets it pause and resume as Android would, and
     * follows what it opens.
     */
    public Activity returnTo(Activity below) throws Exception {
        Activity done = current;
        try {
            shadowOf(below).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        } catch (RuntimeException notForResult) {
            // started without a request code
        }
        for (ActivityController<?> c : controllers) {
            if (c.get() == below) {
                c.pause().resume();
            }
        }
        current = below;
        return follow();
    }

    /**
     * Taps the row of a list (ListView, GridView...) that shows this text, on the shown dialog
     * first, then the screen: rows answer through the list's item listener, not a click listener.
     */
    public Activity tapRow(String text) throws Exception {
        View view = null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            view = findByText(dialog.getWindow().getDecorView(), text);
        }
        if (view == null) {
            view = findByText(current.getWindow().getDecorView(), text);
        }
        while (view != null && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("no list row shows '" + text + "' on " + current.getClass().getName() + ": " + texts());
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        return follow();
    }

    /**
     * After the shown screen finished itself (a flow's pages closing), moves to the screen below
     * it that is still open, as Android would show it, and hands that screen the result the
     * finished one set when it was started for a result.
     */
    public Activity top() throws Exception {
        Activity finished = current;
        for (int i = controllers.size() - 1; i >= 0 && current.isFinishing(); i--) {
            Activity below = (Activity) controllers.get(i).get();
            if (!below.isFinishing() && !below.isDestroyed()) {
                current = below;
            }
        }
        if (current != finished) {
            try {
                shadowOf(current).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            } catch (RuntimeException notForResult) {
                // it was not started for a result
            }
        }
        return follow();
    }

    /** Runs the services the app started, as Android would (an IntentService handles its intent). */
    @SuppressWarnings("unchecked")
    public void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (android.app.IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<? extends android.app.IntentService>) type, intent).create().handleIntent();
            } else {
                Robolectric.buildService((Class<? extends android.app.Service>) type, intent).create().startCommand(0, 1);
            }
        }
        follow();
    }

    /** Logs in with a stored account of the stand-in server and keeps the user as the login screen does. */
    public UserInfo logIn(String phone, String password) throws Exception {
        return logIn(phone, null, password);
    }

    /** Logs in by phone or by e-mail (the other one empty or null), as {@link #logIn(String, String)}. */
    public UserInfo logIn(String phone, String email, String password) throws Exception {
        final UserInfo[] user = new UserInfo[1];
        Application app = RuntimeEnvironment.getApplication();
        new LoginClient(app).login(phone, email, password, null, (code, message, info) -> user[0] = info);
        for (int i = 0; i < 500 && user[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (user[0] == null) {
            throw new AssertionError("no login answer for " + phone);
        }
        VariableManager.getInstance().applySystemSetting(true);
        VariableManager.getInstance().saveUserInfo(user[0]);
        LoginClient.saveUserInfo(user[0], app);
        return user[0];
    }

    /** Mine tab, the user row, the login screen with the account and password typed and the terms agreed. */
    public Activity openLoginFromTheMineTab(String account, String password) throws Exception {
        launch("Mine");
        click(R.id.layoutUser);
        ((TextView) current.findViewById(R.id.editText_tiqia_login_email)).setText(account);
        ((TextView) current.findViewById(R.id.editText_tiqia_login_password)).setText(password);
        ((android.widget.CheckBox) current.findViewById(R.id.agreeTipsCheckBox)).setChecked(true);
        return current;
    }

    /** Logs in through the login screen that the Mine tab's user row opens, and starts the app again on the Mine tab. */
    public Activity logInFromTheMineTab(String account, String password) throws Exception {
        openLoginFromTheMineTab(account, password);
        click(R.id.btn_tiqia_login);
        if (VariableManager.getInstance().getCurrentUser() == null) {
            throw new AssertionError("not logged in as " + account);
        }
        stop();
        return launch("Mine");
    }

    /** Taps an item of the shown Mine tab's menu, by the position the menu hands to the tab. */
    public Activity tapMineMenu(int position) throws Exception {
        for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments()) {
            if (f instanceof MineMainFragment) {
                ((MineMainFragment) f).onMenuItemClick(position);
            }
        }
        return follow();
    }

    /** The first list (ListView, GridView...) under view, shown, one of whose rows shows the text. */
    public static android.widget.AdapterView<?> findList(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) view).getAdapter() != null) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                if (findByText(((android.widget.Adapter) list.getAdapter()).getView(i, null, (ViewGroup) list), text) != null) {
                    return list;
                }
            }
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.AdapterView<?> found = findList(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
