package com.ixtetro.mall.entity;

/**
 * Order details returned through DeviceCallback.OrderInfoResult.
 */
public class DetailInfo {
}
