package com.elnotra.ott;

/**
 * Sender for a yun box. The box runs the helper app, which takes Android key codes, so keys go
 * through the helper with the common key table.
 */
public class YunKeyCommandSender implements KeyCommandSender {

    public YunKeyCommandSender() {
    }

    @Override
    public void sendKey(String key) {
        KeyCommandSenderImpl.sendThroughHelper(key);
    }
}
