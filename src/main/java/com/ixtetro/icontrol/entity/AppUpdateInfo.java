package com.ixtetro.icontrol.entity;

/**
 * The newest app version the server offers.
 */
public class AppUpdateInfo {
}
