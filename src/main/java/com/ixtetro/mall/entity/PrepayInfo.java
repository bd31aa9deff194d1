package com.ixtetro.mall.entity;

/**
 * Prepay details returned through DeviceCallback.PrepayResult.
 */
public class PrepayInfo {
}
