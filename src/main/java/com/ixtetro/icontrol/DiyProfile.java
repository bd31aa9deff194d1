package com.ixtetro.icontrol;

import android.graphics.Bitmap;

/**
 * What the DIY screens share while a remote is being made: its machine type and the picture
 * shown for it. The last DIY screen frees the picture when the remote is finished.
 */
public class DiyProfile {

    private static final DiyProfile INSTANCE = new DiyProfile();

    private Integer machineType;
    private Bitmap machineIcon;

    public static DiyProfile getInstance() {
        return INSTANCE;
    }

    /** The machine type of the remote being made, with its picture (null for none). */
    public void setMachineType(Integer machineType, Bitmap machineIcon) {
        if (this.machineIcon != null && this.machineIcon != machineIcon) {
            this.machineIcon.recycle();
        }
        this.machineType = machineType;
        this.machineIcon = machineIcon;
    }

    /** Frees the picture; the machine type is kept. */
    public void recycleBitmaps() {
        if (machineIcon != null && !machineIcon.isRecycled()) {
            machineIcon.recycle();
        }
        machineIcon = null;
    }
}
