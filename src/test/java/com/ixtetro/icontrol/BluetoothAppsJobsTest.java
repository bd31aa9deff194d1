/*
 * Robolectric tests that drive the app through an AppDriver over the faked Bluetooth adapter,
 * package manager and notification manager. Setup installs two launcher apps, Music and Video, so
 * every app list built later has rows to tap by label. Each test opens a screen over the launched
 * app with open(), taps by text, then reads back what the screens stored: apps per device MAC in
 * BluetoothAppStore, quick-launch apps in BluetoothAppSelection. It also checks the started
 * service, the toast, the notification or the activity each screen opens.
 */
package com.ixtetro.icontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elnotra.view.fragment.BluetoothFragment;
import com.elnotra.widget.NotificationRemoteService;
import com.ixtetro.bluetooth.entity.BluetoothAppInfo;
import com.ixtetro.bluetooth.utils.BluetoothAppSelection;
import com.ixtetro.bluetooth.utils.BluetoothAppStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The apps chosen per Bluetooth device and the quick-launch apps of the notification remote. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothAppsJobsTest {

    /**
     * Device address used as the BluetoothAppStore key and as the MAC extra the select screen
     * echoes back in its result.
     */
    private static final String MAC = "00:11:22:33:44:55";

    private AppDriver app;
    /**
     * The Robolectric application; its shadow holds the package manager the fake apps go into and
     * the queues of started activities and services the tests read.
     */
    private Application context;

    @Before
    public void start() throws Exception {
        app = new AppDriver(false);
        context = RuntimeEnvironment.getApplication();
        // Installed before any screen opens, because the app lists are read from the package
        // manager when a screen builds them.
        install("com.example.music", "Music");
        install("com.example.video", "Video");
    }

    @After
    public void stop() {
        // Runs after every test, passed or failed, so each test starts with a fresh driver.
        app.close();
    }

    /** An app with a launcher activity, as the package manager lists it. */
    private void install(String pkg, String label) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        // A label with no string resource; the package manager's loadLabel returns it as-is, which
        // gives the "Music" or "Video" row text that tap() matches.
        ai.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(context.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // The activity is registered first, so the launcher filter below has a component to attach
        // to.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        // MAIN plus LAUNCHER makes the package show up in a query for launchable apps, which is
        // what a list of installed apps asks for.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private Activity open(Intent intent) throws Exception {
        // The app reaches its first screen before the tested screen is started on top of it.
        app.launch();
        // Starting from the application context, not an Activity, needs FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity shown = app.follow();
        // Drains the services the main screen started, so a later getNextStartedService() sees
        // only what the tested screen starts, such as NotificationRemoteService.
        while (shadowOf(context).getNextStartedService() != null) {
            // services the main screen started
        }
        return shown;
    }

    private static boolean has(List<BluetoothAppInfo> apps, String pkg) {
        // A null list, e.g. nothing ever stored for a MAC, counts as not containing the package.
        if (apps == null) {
            return false;
        }
        for (BluetoothAppInfo a : apps) {
            if (pkg.equals(a.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** The app checked for a device is stored under its MAC, the notification remote restarts. */
    @Test
    public void appCheckedForADeviceIsStoredUnderItsMac() throws Exception {
        Activity select = open(new Intent(context, SelectAppForBtActivity.class).putExtra(SelectAppForBtActivity.EXTRA_PARAM_MAC, MAC));
        assertEquals(SelectAppForBtActivity.class, select.getClass());
        app.tap("Music");
        app.tap("OK");
        // Exactly one entry: only Music was checked, not Video.
        List<BluetoothAppInfo> stored = BluetoothAppStore.getApps(MAC);
        assertTrue(has(stored, "com.example.music"));
        assertEquals(1, stored.size());
        // The screen restarts the notification remote so its buttons follow the new choice.
        assertEquals(NotificationRemoteService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(MAC, shadowOf(select).getResultIntent().getStringExtra(SelectAppForBtActivity.EXTRA_PARAM_MAC));
    }

    /** With four quick-launch apps already chosen, no more can be bound to a device. */
    @Test
    public void fifthAppIsRefused() throws Exception {
        // Four saved quick-launch apps; checking Music would make five.
        List<BluetoothAppInfo> four = new java.util.ArrayList<>();
        for (int i = 0; i < 4; i++) {
            BluetoothAppInfo a = new BluetoothAppInfo();
            a.setPackageName("com.example.app" + i);
            four.add(a);
        }
        BluetoothAppSelection.saveSelectedApps(four);
        // A MAC with nothing bound yet, so Music can only be refused by the count.
        open(new Intent(context, SelectAppForBtActivity.class).putExtra(SelectAppForBtActivity.EXTRA_PARAM_MAC, "00:11:22:33:44:66"));
        app.tap("Music");
        app.tap("OK");
        assertFalse(has(BluetoothAppStore.getApps("00:11:22:33:44:66"), "com.example.music"));
        assertEquals(context.getString(R.string.ixtetro_app_max_num), ShadowToast.getTextOfLatestToast());
    }

    /** At the limit of four, the device's bound app is unchecked from its row and no longer stored. */
    @Test
    public void boundAppIsUncheckedAtTheLimit() throws Exception {
        // Three quick-launch apps plus Music bound to MAC make four, so the Music row starts
        // checked.
        List<BluetoothAppInfo> three = new java.util.ArrayList<>();
        for (int i = 0; i < 3; i++) {
            BluetoothAppInfo a = new BluetoothAppInfo();
            a.setPackageName("com.example.app" + i);
            three.add(a);
        }
        BluetoothAppSelection.saveSelectedApps(three);
        BluetoothAppInfo music = new BluetoothAppInfo();
        music.setPackageName("com.example.music");
        music.setChecked(true);
        BluetoothAppStore.saveApps(MAC, java.util.Collections.singletonList(music));
        Activity select = open(new Intent(context, SelectAppForBtActivity.class).putExtra(SelectAppForBtActivity.EXTRA_PARAM_MAC, MAC));
        View list = select.findViewById(R.id.list_app);
        // The list is filled after the screen opens, so the checkbox state is polled until it
        // shows as checked.
        assertTrue(AppDriver.until(() -> ((android.widget.CheckBox) AppDriver.rowOf(list, "Music").findViewById(R.id.checkbox_app)).isChecked()));
        app.tap("Music");
        assertFalse(((android.widget.CheckBox) AppDriver.rowOf(list, "Music").findViewById(R.id.checkbox_app)).isChecked());
        app.tap("OK");
        assertFalse(has(BluetoothAppStore.getApps(MAC), "com.example.music"));
    }

    /**
     * The quick-launch app checked from the installed apps (six of them: the title bar and Ok
     * stay on the screen) is saved, the notification remote restarts.
     */
    @Test
    public void quickLaunchAppIsSaved() throws Exception {
        for (String label : new String[] {"Camera", "Clock", "Maps", "Notes"}) {
            install("com.example." + label.toLowerCase(), label);
        }
        Activity select = open(new Intent(context, SelectAppDirectActivity.class));
        assertEquals(SelectAppDirectActivity.class, select.getClass());
        // The row is found in the unchecked list and clicked directly.
        app.click(AppDriver.rowOf(select.findViewById(R.id.list_app_unchecked), "Video"));
        // The OK label comes from the string resource, the text the button shows.
        app.tap(context.getString(R.string.public_ok));
        List<BluetoothAppInfo> chosen = BluetoothAppSelection.getSelectedApps();
        assertTrue(has(chosen, "com.example.video"));
        assertEquals(1, chosen.size());
        assertEquals(NotificationRemoteService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertTrue(select.isFinishing());
    }

    /** The notification remote shows a button for the chosen app, which opens it. */
    @Test
    public void notificationRemoteOpensTheChosenApp() throws Exception {
        BluetoothAppInfo video = new BluetoothAppInfo();
        video.setPackageName("com.example.video");
        BluetoothAppSelection.saveSelectedApps(java.util.Collections.singletonList(video));
        // The service is created and started by hand (start id 1), with no activity involved.
        NotificationRemoteService service = Robolectric.buildService(NotificationRemoteService.class).create().get();
        service.onStartCommand(new Intent(context, NotificationRemoteService.class), 0, 1);
        NotificationManager nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        // The notification's RemoteViews are inflated into a throwaway parent so its buttons can
        // be read and clicked as real views.
        View views = shown.contentView.apply(context, new FrameLayout(context));
        TextView button = views.findViewById(R.id.btn_notify_app_1);
        assertEquals("Video", button.getText().toString());
        // With a single chosen app, only the first slot is filled; the second stays hidden.
        assertEquals(View.GONE, views.findViewById(R.id.btn_notify_app_2).getVisibility());
        button.performClick();
        // Runs what the click posted, so the launch intent is queued before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent launched = shadowOf(context).getNextStartedActivity();
        assertEquals("com.example.video", launched.getComponent().getPackageName());
    }

    /**
     * The panel lists the paired device with its bound app; when the device connects, its only
     * app is opened and the panel closes.
     */
    @Test
    public void connectedDeviceOpensItsOnlyBoundApp() throws Exception {
        // Both permissions are granted so the Bluetooth calls are not refused.
        shadowOf(context).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice speaker = adapter.getRemoteDevice(MAC);
        shadowOf(speaker).setName("Speaker");
        // The speaker is the only paired device, so the panel lists just it.
        shadowOf(adapter).setBondedDevices(new java.util.HashSet<>(java.util.Collections.singletonList(speaker)));
        BluetoothAppInfo music = new BluetoothAppInfo();
        music.setPackageName("com.example.music");
        BluetoothAppStore.saveApps(MAC, java.util.Collections.singletonList(music));

        app.launch();
        // A bare FragmentActivity hosts the panel; commitNow attaches the fragment at once so its
        // views exist before follow() reads them.
        FragmentActivity panel = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        panel.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, BluetoothFragment.newInstance(true)).commitNow();
        // Points the driver at the panel so follow() and shows() look at it.
        app.current = panel;
        app.follow();
        assertTrue(app.shows("Speaker"));

        // The system's connect broadcast for the speaker; idling the main looper delivers it to
        // the receivers.
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker));
        shadowOf(Looper.getMainLooper()).idle();
        // With one bound app, the panel starts it itself, without asking which app.
        Intent opened = shadowOf(panel).getNextStartedActivity();
        assertEquals("com.example.music", opened.getComponent().getPackageName());
        assertTrue(panel.isFinishing());
    }

    /** Search on the panel opens the scan, a found device is listed and its app cell opens the app choice for its MAC. */
    @Test
    public void foundDeviceOpensTheAppChoiceForItsMac() throws Exception {
        shadowOf(context).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:77");
        shadowOf(headset).setName("Headset");

        app.launch();
        FragmentActivity panel = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        panel.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, BluetoothFragment.newInstance(false)).commitNow();
        app.current = panel;
        // tap() answers the activity the tap opened, here the scan screen.
        Activity probe = app.tap("Bluetooth search");
        assertEquals(BluetoothProbeActivity.class, probe.getClass());

        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        // Lets the receiver add the found headset to the scan grid.
        app.follow();
        assertTrue(app.shows("Headset"));
        android.widget.GridView cells = probe.findViewById(R.id.mygridview);
        // The headset is the only found device, so it is the grid's first cell.
        Activity select = app.tapRow(cells.getChildAt(0));
        assertEquals(SelectAppForBtActivity.class, select.getClass());
        // The MAC of the tapped cell travels to the app choice as its extra.
        assertEquals("00:11:22:33:44:77", select.getIntent().getStringExtra(SelectAppForBtActivity.EXTRA_PARAM_MAC));
    }
}
