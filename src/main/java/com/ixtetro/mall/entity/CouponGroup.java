package com.ixtetro.mall.entity;

/**
 * Coupon group returned through the DeviceCallback coupon-group results.
 */
public class CouponGroup {
}
