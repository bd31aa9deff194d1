package com.elnotra.standardremote;

/**
 * Firmware checks of a connected standard remote. The remote reports its firmware revision
 * (version) and model number (remote type); remotes of the first model and firmware older than
 * the current one are offered an update.
 */
public class RemoteTypeUtil {

    /**
     * The firmware revision the standard remotes ship with now.
     */
    public static final int CURRENT_VERSION = 2;

    /**
     * The first model, whose key table the update replaces.
     */
    public static final int TYPE_FIRST = 1;

    public static boolean needsUpgrade(int version) {
        return version > 0 && version < CURRENT_VERSION;
    }

    public static boolean needsUpdate(int remoteType) {
        return remoteType == TYPE_FIRST;
    }
}
