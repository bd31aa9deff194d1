package com.elnotra.standardremote;

import android.content.Context;

import com.elnotra.standard.StandardKeys;
import com.elnotra.standard.StandardKeys.StandardKeyBinding;
import com.ixtetro.remote.entity.Remote;

import java.util.ArrayList;
import java.util.List;

/**
 * The geometry of a standard remote's face for one location (a set of slots): SLOT_COLUMNS by
 * SLOT_ROWS programmable slots numbered from location * SLOT_COUNT, and the keys already bound to
 * them (StandardKeys).
 */
public class StandardLayoutHelper {

    static final int SLOT_COLUMNS = 3;
    static final int SLOT_ROWS = 4;
    static final int SLOT_COUNT = SLOT_COLUMNS * SLOT_ROWS;

    private final int location;
    private List<StandardKeyBinding> bindings;

    private StandardLayoutHelper(int location, List<StandardKeyBinding> bindings) {
        this.location = location;
        this.bindings = bindings;
    }

    public static StandardLayoutHelper create(Context context, Remote remote, int location) {
        List<StandardKeyBinding> bindings = remote == null ? new ArrayList<StandardKeyBinding>()
                : StandardKeys.load(context, remote, location);
        return new StandardLayoutHelper(location, bindings);
    }

    /**
     * The number of the slot at index (0 to SLOT_COUNT - 1) of this location.
     */
    int slotNumber(int index) {
        return location * SLOT_COUNT + index;
    }

    /**
     * The keys bound to the slots of this location.
     */
    List<StandardKeyBinding> getBindings() {
        return bindings;
    }

    public void release() {
        bindings = new ArrayList<StandardKeyBinding>();
    }
}
