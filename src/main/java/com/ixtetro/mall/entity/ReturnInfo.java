package com.ixtetro.mall.entity;

/**
 * Return (refund) details returned through DeviceCallback.ReturnInfoResult.
 */
public class ReturnInfo {
}
