package com.elnotra.db.helper;

import com.elnotra.db.DbManager;
import com.ixtetro.remote.entity.Remote;

/**
 * Remote storage for the DIY screens and the floating remotes, on top of DbManager, and the
 * mapping of an appliance (machine) type to the remote type whose layout it uses.
 */
public class RemoteDbHelper {

    /**
     * Types 1 to 12 have layouts of their own. Other appliances (13 and up) and the custom type
     * are laid out as a custom remote, type -1; their own type is kept as the sub type.
     */
    private static final int MAX_LAYOUT_TYPE = 12;

    public static int getMainType(int machineType) {
        if (machineType >= 1 && machineType <= MAX_LAYOUT_TYPE) {
            return machineType;
        }
        return -1;
    }

    public static int getRemoteType(int machineType) {
        return getMainType(machineType);
    }

    /**
     * Starts the layouts table again empty, which drops the stored custom key positions.
     */
    public static void createTables() {
        DbManager.getInstance().resetLayouts();
    }

    public Remote getRemote(String remoteId) {
        return DbManager.getInstance().getRemote(remoteId);
    }

    /**
     * Stores the remote with its keys and IR codes.
     */
    public void insertRemote(Remote remote) {
        DbManager.getInstance().insertRemote(remote, true);
    }
}
