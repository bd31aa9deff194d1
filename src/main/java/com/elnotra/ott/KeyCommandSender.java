package com.elnotra.ott;

/**
 * Sends a remote key, named as the key pad names it ("up", "enter", "vol_up"...), to the current
 * TV box. Called from the UI thread: a sender does its I/O on a worker thread.
 */
public interface KeyCommandSender {

    void sendKey(String key);
}
