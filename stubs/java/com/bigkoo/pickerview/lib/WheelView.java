/*
 * Stand-in for bigkoo Android-PickerView's WheelView (not on Maven Central). The pickers of
 * this stand-in turn android.widget.NumberPicker wheels, so only the divider styles are kept
 * here.
 */
package com.bigkoo.pickerview.lib;

public final class WheelView {

    public enum DividerType {
        FILL, WRAP
    }

    private WheelView() {
    }
}
