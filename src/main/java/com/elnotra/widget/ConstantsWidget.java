package com.elnotra.widget;

/**
 * Keys of the extras that the home-screen widgets put on their intents.
 */
final public class ConstantsWidget {

    public static final String REMOTE_ID = "REMOTE_ID";
}
