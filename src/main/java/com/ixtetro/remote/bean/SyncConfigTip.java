package com.ixtetro.remote.bean;

/**
 * When the user was last told that the local config differs from the cloud.
 */
public class SyncConfigTip {
}
