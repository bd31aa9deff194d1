package com.ixtetro.mall.entity;

/**
 * Coupon returned through DeviceCallback.CouponsResult.
 */
public class Coupon {
}
