package com.ixtetro.mall.entity;

/**
 * Coupon details returned through DeviceCallback.CouponResult and CouponInfoResult.
 */
public class CouponInfo {
}
