package com.elnotra.util;

import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

/**
 * Whether a remote its author made is good enough to be marked as a good one (nice = 2) on upload:
 * at least MIN_KEYS keys, each with an IR code that carries data.
 */
public class RemoteQualityUtil {

    private static final int MIN_KEYS = 4;

    public static boolean isQualified(Remote remote) {
        if (remote == null || remote.getKeys() == null || remote.getKeys().size() < MIN_KEYS) {
            return false;
        }
        for (RemoteKey key : remote.getKeys()) {
            if (key == null || !hasIrData(key)) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasIrData(RemoteKey key) {
        if (key.getInfrareds() == null) {
            return false;
        }
        for (InfraredCode code : key.getInfrareds()) {
            if (code != null && code.getData() != null && code.getData().length > 0) {
                return true;
            }
        }
        return false;
    }
}
