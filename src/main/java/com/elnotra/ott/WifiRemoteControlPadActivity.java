/*
 * Tablet version of the remote screen that shows the keyboard remote and the mouse control side by
 * side in two containers, so there is no tab switching. Like the phone screen, it starts a
 * background adb connect to the current TV when needed, exits on two back presses within two
 * seconds, and can refresh the remote fragment's controller off the UI thread.
 */
package com.elnotra.ott;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.IControlBaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.Logger;

public class WifiRemoteControlPadActivity extends IControlBaseActivity {
    private static final long BACK_PRESS_INTERVAL = 2000L;

    WifiRemoteControlFragment remoteFragment;
    WifiMouseCtrlFragment mouseFragment;
    FragmentManager fragmentManager;

    private long lastBackPress;

    public static boolean isMouseModeReady() {
        // With both fragments always visible, mouse mode depends only on the mouse fragment's
        // checkbox.
        return WifiMouseCtrlFragment.isCheckBoxChecked();
    }

    @Override
    public void onBackPressed() {
        Logger.log("BaseActivity", "Back button was pressed..");
        long currentTime = System.currentTimeMillis();
        // The first press only shows a toast and records its time; a second press within 2000 ms
        // of it exits.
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

        setContentView(R.layout.remote_control_for_wifi_layout_pad);

        fragmentManager = getSupportFragmentManager();
        remoteFragment = new WifiRemoteControlFragment();
        mouseFragment = new WifiMouseCtrlFragment();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Both replaces go into one transaction, so the two panes appear together after a single
        // commit.
        transaction.replace(R.id.fragment_layout_control, remoteFragment);
        transaction.replace(R.id.fragment_layout_mouse, mouseFragment);
        transaction.commit();

        checkAdbConnection();
    }

    @Override
    protected void initContentView() {
        // content view is set in onCreate
    }

    private void checkAdbConnection() {
        final OttDevice currentDevice = IControlApplication.getCurrentDevice();
        // With no device, or one already marked connected, the adb attempt is skipped.
        if (currentDevice == null || currentDevice.isAdbConnected()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                currentDevice.getIp();
                String output = CommandExecutor.execute("adb connect " + currentDevice.getIp());
                // Only output containing "connected" marks the device; after a failure, a later
                // onCreate tries again.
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
                remoteFragment.ensureController();
            }
        }).start();
    }
}
