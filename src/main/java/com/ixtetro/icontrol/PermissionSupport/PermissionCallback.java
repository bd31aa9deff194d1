package com.ixtetro.icontrol.PermissionSupport;

/**
 * Answer to a permission rationale: onGranted when the user agrees to be asked, cancel when not.
 */
public interface PermissionCallback {

    void onGranted();

    void cancel();
}
