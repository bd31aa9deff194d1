/*
 * Hosts the phone remote screen. It shows either the keyboard remote fragment or the mouse control
 * fragment in a single container and swaps them when a menu item asks. The chosen tab is kept in a
 * static field so other classes can ask whether mouse control is active. On create it also starts
 * a background adb connect to the current TV if that device is not yet marked connected. Leaving
 * needs two back presses within two seconds.
 */
package com.elnotra.ott;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.IControlBaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.Logger;

public class WifiRemoteControlActivity extends IControlBaseActivity {
    private static final int MODE_KEYBOARD_TAB = 0;
    private static final int MODE_MOUSE_TAB = 1;
    private static final long BACK_PRESS_INTERVAL = 2000L;

    WifiRemoteControlFragment remoteFragment;
    WifiMouseCtrlFragment mouseFragment;
    FragmentManager fragmentManager;

    /**
     * Static, so every instance shares it and isMouseTabActive can read it without an activity
     * reference; onCreate resets it to the keyboard tab.
     */
    private static int currentTab;
    private long lastBackPress;

    public static boolean isMouseTabActive() {
        // True only when the mouse fragment is the one shown and its checkbox is checked.
        return currentTab == MODE_MOUSE_TAB && WifiMouseCtrlFragment.isCheckBoxChecked();
    }

    @Override
    public void onBackPressed() {
        Logger.log("BaseActivity", "Back button was pressed..");
        long currentTime = System.currentTimeMillis();
        // A press at 0 ms shows the toast and a second press at 1500 ms exits. If the second press
        // comes at 2500 ms, it shows the toast again and restarts the window.
        if (currentTime - lastBackPress < BACK_PRESS_INTERVAL) {
            logoutAndExit();
        } else {
            Toast.makeText(getApplicationContext(), R.string.notice_more_one_back_press_to_exit,
                    Toast.LENGTH_SHORT).show();
            lastBackPress = currentTime;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("VP", "REMT oncreate");

        setContentView(R.layout.remote_control_for_wifi_layout);

        fragmentManager = getSupportFragmentManager();
        // Both fragments are created once here and reused by switchTab, so the same instances are
        // swapped back and forth.
        remoteFragment = new WifiRemoteControlFragment();
        mouseFragment = new WifiMouseCtrlFragment();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_layout, remoteFragment);
        transaction.commit();
        currentTab = MODE_KEYBOARD_TAB;

        checkAdbConnection();
    }

    @Override
    protected void initContentView() {
        // content view is set in onCreate
    }

    public void switchTab(int tabId) {
        // Same-tab requests are ignored, so a fragment is never replaced with itself.
        if (tabId == currentTab) {
            return;
        }
        Fragment target = fragmentFor(tabId);
        fragmentManager.beginTransaction().replace(R.id.fragment_layout, target).commit();
        // An unknown id shows the keyboard fragment but is still stored as currentTab.
        currentTab = tabId;
    }

    private Fragment fragmentFor(int tabId) {
        switch (tabId) {
            case MODE_MOUSE_TAB:
                return mouseFragment;
            case MODE_KEYBOARD_TAB:
            default:
                return remoteFragment;
        }
    }

    private void checkAdbConnection() {
        final OttDevice currentDevice = IControlApplication.getCurrentDevice();
        if (currentDevice == null || currentDevice.isAdbConnected()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("BaseActivity", "checkAdbOK thread");
                currentDevice.getIp();
                String output = CommandExecutor.execute("adb connect " + currentDevice.getIp());
                // The device is marked connected only when the command output contains
                // "connected"; otherwise the next onCreate tries again.
                if (output.contains("connected")) {
                    currentDevice.setAdbConnected(true);
                }
            }
        }).start();
    }

    public void refreshRemoteList() {
        if (remoteFragment == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // ensureController runs on a new thread, off the UI thread.
                remoteFragment.ensureController();
            }
        }).start();
    }
}
