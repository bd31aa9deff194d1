package com.ixtetro.mall.entity;

/**
 * Payment returned through DeviceCallback.FreeGoodsResult.
 */
public class Payment {
}
