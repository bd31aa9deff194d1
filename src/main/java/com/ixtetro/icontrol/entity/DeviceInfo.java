package com.ixtetro.icontrol.entity;

/**
 * A device of the user's account.
 */
public class DeviceInfo {
}
