package com.elnotra.ott;

import android.view.KeyEvent;

import com.elnotra.app.IControlApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends keys through the helper app on the box (OttDevice.sendKeyCode), as Android key codes. It is
 * the sender for a box of no known kind, and the other kinds' senders use its key table.
 */
public class KeyCommandSenderImpl implements KeyCommandSender {

    private static final Map<String, Integer> KEY_CODES = new HashMap<String, Integer>();

    static {
        KEY_CODES.put("up", KeyEvent.KEYCODE_DPAD_UP);
        KEY_CODES.put("down", KeyEvent.KEYCODE_DPAD_DOWN);
        KEY_CODES.put("left", KeyEvent.KEYCODE_DPAD_LEFT);
        KEY_CODES.put("right", KeyEvent.KEYCODE_DPAD_RIGHT);
        KEY_CODES.put("enter", KeyEvent.KEYCODE_DPAD_CENTER);
        KEY_CODES.put("menu", KeyEvent.KEYCODE_MENU);
        KEY_CODES.put("back", KeyEvent.KEYCODE_BACK);
        KEY_CODES.put("home", KeyEvent.KEYCODE_HOME);
        KEY_CODES.put("vol_up", KeyEvent.KEYCODE_VOLUME_UP);
        KEY_CODES.put("vol_down", KeyEvent.KEYCODE_VOLUME_DOWN);
        KEY_CODES.put("mute", KeyEvent.KEYCODE_VOLUME_MUTE);
        KEY_CODES.put("power", KeyEvent.KEYCODE_POWER);
    }

    /**
     * The Android key code of a key name, or KEYCODE_UNKNOWN for a name not in the table.
     */
    static int keyCodeOf(String key) {
        Integer code = KEY_CODES.get(key);
        return code == null ? KeyEvent.KEYCODE_UNKNOWN : code;
    }

    /**
     * Sends the key to the current box through its helper app on a worker thread. Nothing is sent
     * without a current box or for an unknown key name.
     */
    static void sendThroughHelper(String key) {
        final OttDevice device = IControlApplication.getCurrentDevice();
        final int code = keyCodeOf(key);
        if (device == null || code == KeyEvent.KEYCODE_UNKNOWN) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                device.sendKeyCode(code);
            }
        }).start();
    }

    public KeyCommandSenderImpl() {
    }

    @Override
    public void sendKey(String key) {
        sendThroughHelper(key);
    }
}
