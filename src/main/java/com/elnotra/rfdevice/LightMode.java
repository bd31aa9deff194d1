package com.elnotra.rfdevice;

/**
 * The change programs in the order the style buttons show them.
 */
public class LightMode {

    public static final LightChangeMode[] LIGHT_CHANGE_MODE = LightChangeMode.values();
}
