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
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.tv.TvRemoteManager;
import com.elnotra.util.ConfigSyncManager;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.SharedPrefsHelper;
import com.elnotra.util.VariableManager;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.freegoods.data.FreeGoodsDataManager;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.smartscene.data.SmartSceneDataManager;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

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
    private stubdevice.PlugDeviceStandIn plugs;
    public Activity current;
    /** Every screen started, in order. */
    public final List<Class<?>> started = new ArrayList<>();
    /** Every intent the app started a screen with, its own or another app's (a browser...), in order. */
    public final List<Intent> intents = new ArrayList<>();
    /** The open screens, the shown one last. */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final java.util.Set<ActivityController<?>> paused = new java.util.HashSet<>();
    private final java.util.Set<ActivityController<?>> stopped = new java.util.HashSet<>();

    /** Starts the stand-in server and points the app at it; {@code newUser} shows the privacy pages. */
    public AppDriver(boolean newUser) throws Exception {
        // The app's singletons outlive one test and hold the first test's context: each test
        // starts as a fresh install with its own preferences and database.
        for (Class<?> type : new Class<?>[] {SharedPrefsHelper.class, VariableManager.class, DbManager.class,
                RemoteManager.class, DeviceManager.class, TvRemoteManager.class, ConfigSyncManager.class,
                FreeGoodsDataManager.class, SmartSceneDataManager.class, com.ixtetro.icontrol.loc.LocationManager.class, com.elnotra.pay.PayManager.class,
                WifiPlugManager.class, com.ixtetro.client.impl.LoginClient.class, RfDeviceManager.class}) {
            forget(type);
        }
        // and so do the drive settings' and the plug store's cached preferences
        com.ixtetro.icontrol.baseremote.DriveSettings.prefs = null;
        for (String name : new String[] {"superheatPrefs", "upgradeInfoPrefs", "wifiInfoPrefs", "lateTimePrefs"}) {
            Field prefs = Class.forName("com.ixtetro.wifi.plug.impl.WifiPlugLocalStore").getDeclaredField(name);
            prefs.setAccessible(true);
            prefs.set(null, null);
        }
        // and so are the events the app leaves posted for a page that isn't there yet
        org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents();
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

    private static void forget(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Ends every screen and starts the app again as a new process would: the device, plug and
     * RF device managers are made anew and read back what was stored.
     */
    public Activity relaunch(String... taps) throws Exception {
        stop();
        forget(DeviceManager.class);
        forget(WifiPlugManager.class);
        forget(RfDeviceManager.class);
        org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents();
        return launch(taps);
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

    /**
     * Taps the view (or its clickable parent) showing each text, on the shown dialog first, then
     * the screen; a text that is not shown yet is waited for while the app runs.
     */
    public Activity tap(String... texts) throws Exception {
        for (String text : texts) {
            if (text == null || text.trim().isEmpty()) {
                continue;
            }
            View view = waitForText(text.trim());
            if (view == null) {
                throw new AssertionError("no view shows '" + text + "' on " + current.getClass().getName() + ": " + texts());
            }
            click(view);
        }
        return current;
    }

    /** The view showing the text on the shown dialog (the latest first) or else the screen, once the app shows it. */
    private View waitForText(String text) throws Exception {
        long end = System.currentTimeMillis() + Long.getLong("patience", 60000L);
        while (true) {
            View view = null;
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0 && view == null; i--) {
                if (dialogs.get(i).isShowing()) {
                    view = findByText(dialogs.get(i).getWindow().getDecorView(), text);
                }
            }
            if (view == null) {
                view = findByText(current.getWindow().getDecorView(), text);
            }
            if (view != null || System.currentTimeMillis() > end) {
                return view;
            }
            follow();
        }
    }

    /** Clicks a view, or its nearest parent that takes clicks, and follows what it opens. */
    public Activity click(View view) throws Exception {
        seen(view);
        while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        seen(view);
        view.performClick();
        return follow();
    }

    /** Refuses a view that a user can't see: not shown, or 0 wide or high once its window is laid out. */
    private void seen(View view) {
        // a frame passes before a user taps, and lays out what the app has just shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        if (!shown(view)) {
            slideIn(view);
        }
        if (!shown(view)) {
            String name = "";
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException noName) {
                // a view without an id of the app's resources
            }
            throw new AssertionError("a user can't see " + view.getClass().getSimpleName() + " " + name
                    + (view.isShown() ? " (" + view.getWidth() + "x" + view.getHeight() + ")" : " (not shown)")
                    + " on " + current.getClass().getName());
        }
    }

    /** Draws the view's window frame by frame until the view has slid in: what slides in (a drawer) moves only so. */
    private void slideIn(View view) {
        View root = view.getRootView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        for (int frame = 0, after = 0; frame < 60 && after < 20; frame++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            after += shown(view) ? 1 : 0;
        }
    }

    /**
     * Opens the Remote tab's left menu (its left button) once the tab has laid the menu's list out,
     * lets the drawer slide in and taps the list's row that shows the text.
     */
    public void tapInLeftMenu(String text) throws Exception {
        View tab = null;
        for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.ixtetro.icontrol.remote.RemoteManagerFragment) {
                tab = f.getView();
            }
        }
        if (tab == null) {
            throw new AssertionError("no Remote tab on " + current.getClass().getName());
        }
        ViewGroup menu = tab.findViewById(R.id.sliding_menu);
        if (!until(() -> menu.getChildAt(0) instanceof android.widget.AdapterView)) {
            throw new AssertionError("the left menu has no list");
        }
        click(tab.findViewById(R.id.rlayout_left_btn));
        slideIn(menu);
        View row = rowOf(menu.getChildAt(0), text);
        if (row == null) {
            throw new AssertionError("the left menu has no row '" + text + "': " + texts());
        }
        tapRow(row);
    }

    private static boolean shown(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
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

    /** The user goes to another app and comes back: the shown screen is paused and stopped, then shown again. */
    public Activity leaveAndReturn() throws Exception {
        ActivityController<?> shown = controllers.get(controllers.size() - 1);
        shown.pause().stop();
        shown.restart().resume();
        return follow();
    }

    /** Starts a screen with the intent another app, the system or a caller outside the app would send. */
    public Activity open(Intent intent) throws Exception {
        current = start(intent);
        return follow();
    }

    /**
     * Starts the screen of the intent over the shown one, as Android does: with CLEAR_TOP the
     * screens above an open one of the same class are destroyed, and that one gets the intent
     * (SINGLE_TOP) or is destroyed and made anew; the screens it covers are paused, and stopped
     * once it shows.
     */
    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        started.add(type);
        log("start " + type.getSimpleName() + " (flags " + Integer.toHexString(intent.getFlags()) + ")");
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = controllers.size() - 1; i >= 0; i--) {
                if (controllers.get(i).get().getClass() == type && !controllers.get(i).get().isFinishing()) {
                    while (controllers.size() > i + 1) {
                        close(controllers.get(controllers.size() - 1));
                    }
                    ActivityController<?> target = controllers.get(i);
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        target.newIntent(intent);
                        resume(target);
                        return target.get();
                    }
                    close(target);
                    break;
                }
            }
        }
        List<ActivityController<?>> covered = new ArrayList<>(controllers);
        for (ActivityController<?> c : covered) {
            if (!paused.contains(c) && !c.get().isFinishing()) {
                c.pause();
                paused.add(c);
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // only the first screen of the stack is its task's root
        shadowOf(controller.get()).setIsTaskRoot(controllers.isEmpty());
        controllers.add(controller);
        controller.setup();
        // a screen that finishes as it starts never shows, and hides nothing
        for (ActivityController<?> c : covered) {
            if (!controller.get().isFinishing() && paused.contains(c) && stopped.add(c)) {
                c.stop();
            }
        }
        return controller.get();
    }

    /** -Ddriver.log=true prints each screen the driver starts and closes. */
    private static void log(String what) {
        if (Boolean.getBoolean("driver.log")) {
            System.out.println("DRIVER " + what);
        }
    }

    private void close(ActivityController<?> c) {
        log("close " + c.get().getClass().getSimpleName());
        controllers.remove(c);
        paused.remove(c);
        stopped.remove(c);
        if (!controllers.isEmpty()) {
            shadowOf(controllers.get(0).get()).setIsTaskRoot(true);
        }
        if (!c.get().isDestroyed()) {
            c.get().finish();
            c.close();
        }
    }

    /** A stopped screen that shows again is restarted (onRestart, onStart). */
    private void restart(ActivityController<?> c) {
        if (stopped.remove(c)) {
            c.restart();
        }
    }

    private void resume(ActivityController<?> c) {
        restart(c);
        if (paused.remove(c)) {
            c.resume();
        }
    }

    /**
     * Destroys the screens that finished; when the shown one did, the open screen below it is
     * shown again, as Android would: it is restarted when stopped, gets the finished screen's
     * result when it started that screen for one, and is resumed.
     */
    private boolean closeFinished() {
        int open = controllers.size();
        Activity done = current;
        if (done != null && done.isFinishing()) {
            for (int i = controllers.size() - 1; i >= 0; i--) {
                Activity below = controllers.get(i).get();
                if (!below.isFinishing()) {
                    restart(controllers.get(i));
                    try {
                        shadowOf(below).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started without a request code
                    }
                    resume(controllers.get(i));
                    current = below;
                    break;
                }
            }
        }
        for (ActivityController<?> c : new ArrayList<>(controllers)) {
            if (c.get().isFinishing() && c.get() != current) {
                close(c);
            }
        }
        return controllers.size() != open;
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
            if (next != null) {
                intents.add(next);
                lastEvent = now;
            }
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                current = start(next);
                lastEvent = now;
                continue;
            }
            if (closeFinished()) {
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

    /** A room as the phone keeps it: saved and in its list of rooms, with no remote yet. */
    public static com.ixtetro.remote.entity.Scene addRoom(int no, String name) {
        com.ixtetro.remote.entity.Scene room = new com.ixtetro.remote.entity.Scene();
        room.setNo(no);
        room.setName(name);
        DbManager.getInstance().saveScene(room);
        RemoteManager.getInstance().getScenes().add(room);
        return room;
    }

    /**
     * Lets the main looper and the app's background work run until the condition holds, for at
     * most -Dpatience ms (60 s): on a slow machine it only waits longer.
     */
    public static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + Long.getLong("patience", 60000L);
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** The last intent the app started a screen of this class with, or null. */
    public Intent opened(Class<?> type) {
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (intents.get(i).getComponent() != null && type.getName().equals(intents.get(i).getComponent().getClassName())) {
                return intents.get(i);
            }
        }
        return null;
    }

    /** The last intent the app sent to another app to view a link (the browser), or null. */
    public Intent browsed() {
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (Intent.ACTION_VIEW.equals(intents.get(i).getAction()) && intents.get(i).getComponent() == null) {
                return intents.get(i);
            }
        }
        return null;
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
        while (!controllers.isEmpty()) {
            try {
                close(controllers.get(controllers.size() - 1));
            } catch (RuntimeException ignored) {
                // a screen that can't end cleanly
            }
        }
    }

    public void close() {
        stop();
        server.stop();
        if (plugs != null) {
            plugs.stop();
        }
    }

    /** Starts the Wi-Fi devices' stand-in and points the app at it; it stops with the server. */
    public stubdevice.PlugDeviceStandIn startPlugs() throws java.io.IOException {
        plugs = stubdevice.PlugDeviceStandIn.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(com.ixtetro.wifi.plug.WifiPlugApi.PREF_PLUG_HOST, plugs.address()).commit();
        return plugs;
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
     * Taps the row of a list (ListView, GridView...) that shows this text, on the shown dialog
     * first, then the screen: rows answer through the list's item listener, not a click listener.
     */
    public Activity tapRow(String text) throws Exception {
        View view = waitForText(text);
        if (view == null) {
            throw new AssertionError("no view shows '" + text + "' on " + current.getClass().getName() + ": " + texts());
        }
        return tapRow(view);
    }

    /** Taps the list row that holds this view, as tapRow(text) does. */
    public Activity tapRow(View view) throws Exception {
        View shown = view;
        view = rowHolding(view);
        if (view == null) {
            throw new AssertionError("no list row holds " + shown + " on " + current.getClass().getName() + ": " + texts());
        }
        seen(view);
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        return follow();
    }

    /**
     * The shown row (a child of a list or grid) under this view that shows the text, or null; a
     * list given whose row is off the screen is first scrolled to it, as a user would.
     */
    public static View rowOf(View root, String text) {
        View view = findByText(root, text);
        if (view == null && root instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) root;
            for (int i = 0; i < list.getCount() && view == null; i++) {
                if (findByText(((android.widget.Adapter) list.getAdapter()).getView(i, null, (ViewGroup) list), text) != null) {
                    list.setSelection(i);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
                    view = findByText(root, text);
                }
            }
        }
        return rowHolding(view);
    }

    /** The child of a list or grid that holds this view, or null. */
    private static View rowHolding(View view) {
        while (view != null && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /**
     * Runs the services the app started, as Android would: an IntentService handles its intent on
     * its own thread, while the main thread runs on (what the work posts to it arrives), until done.
     */
    @SuppressWarnings("unchecked")
    public void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (android.app.IntentService.class.isAssignableFrom(type)) {
                org.robolectric.android.controller.IntentServiceController<? extends android.app.IntentService> service =
                        Robolectric.buildIntentService((Class<? extends android.app.IntentService>) type, intent).create();
                service.get().onStartCommand(intent, 0, 1);
                if (!until(() -> shadowOf(service.get()).isStoppedBySelf())) {
                    throw new AssertionError(type.getSimpleName() + " did not finish its work");
                }
                service.destroy();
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
        tap("Login");
        ((TextView) current.findViewById(R.id.editText_tiqia_login_email)).setText(account);
        ((TextView) current.findViewById(R.id.editText_tiqia_login_password)).setText(password);
        ((android.widget.CheckBox) current.findViewById(R.id.agreeTipsCheckBox)).setChecked(true);
        return current;
    }

    /** Logs in through the login screen that the Mine tab's user row opens, and starts the app again on the Mine tab. */
    public Activity logInFromTheMineTab(String account, String password) throws Exception {
        openLoginFromTheMineTab(account, password);
        tap("Log in");
        if (VariableManager.getInstance().getCurrentUser() == null) {
            throw new AssertionError("not logged in as " + account);
        }
        stop();
        return launch("Mine");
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
