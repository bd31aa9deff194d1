/*
 * Empty final class, with no fields, methods or permission logic.
 */
package com.ixtetro.icontrol;

public final class TvRemoteCameraPermissionHelper {}
