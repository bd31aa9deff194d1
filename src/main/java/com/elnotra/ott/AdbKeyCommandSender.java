package com.elnotra.ott;

import android.view.KeyEvent;

import com.elnotra.app.IControlApplication;

/**
 * Sends keys to a box reached over adb (the remote page runs "adb connect" to it first): each key
 * is an "input keyevent" run in the box's shell.
 */
public class AdbKeyCommandSender implements KeyCommandSender {

    public AdbKeyCommandSender() {
    }

    @Override
    public void sendKey(String key) {
        final OttDevice device = IControlApplication.getCurrentDevice();
        final int code = KeyCommandSenderImpl.keyCodeOf(key);
        if (device == null || code == KeyEvent.KEYCODE_UNKNOWN) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommandExecutor.execute("adb -s " + device.getIp() + ":5555 shell input keyevent " + code);
            }
        }).start();
    }
}
