package com.ixtetro.mall.entity;

/**
 * Activity details returned through DeviceCallback.ActivityInfoResult.
 */
public class ActivityInfo {
}
