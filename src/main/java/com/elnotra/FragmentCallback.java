package com.elnotra;

/**
 * Lets the host tell a fragment that the working mode changed.
 */
public interface FragmentCallback {

    void onModeChanged(int mode);
}
