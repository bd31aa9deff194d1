package com.ixtetro.mall.entity;

/**
 * Payment details returned through DeviceCallback.FreeGoodsResult and OrderResult.
 */
public class PaymentInfo {
}
