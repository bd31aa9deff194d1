package com.ixtetro.tclfp;

/**
 * The appliance kinds the IrDA service knows, by the appliance type code the remote library uses.
 */
public enum TclAppliance {

    AirCond(2);

    private final int code;

    TclAppliance(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
