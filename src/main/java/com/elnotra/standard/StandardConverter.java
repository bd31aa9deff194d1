/*
 * Declares conversions from a Remote (given the existing StandardEntry list), an InfraredCode and
 * a positioned RemoteKey into their standard counterparts.
 */
package com.elnotra.standard;

import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.InfraredCode;

import java.util.List;

public interface StandardConverter {
    StandardRemote convertRemote(Remote remote, List<StandardEntry> existStandards);

    StandardInfrared convertStandard(InfraredCode infrared);

    StandardKey convertKey(RemoteKey key, int position);
}
