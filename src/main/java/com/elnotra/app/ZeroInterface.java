package com.elnotra.app;

/**
 * The object the welcome page reaches as "jsInterface".
 */
public class ZeroInterface {

    public ZeroInterface() {
    }
}
