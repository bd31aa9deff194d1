package com.ixtetro.icontrol;

/**
 * Sharing the current plug: the share screen is UbangTempActivity (temporary share codes and the
 * accounts holding the plug), reached under this name by the plug page and the login screen.
 */
public class WifiPlugShareActivity extends UbangTempActivity {
}
