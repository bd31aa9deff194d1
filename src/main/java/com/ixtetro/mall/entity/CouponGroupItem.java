package com.ixtetro.mall.entity;

/**
 * Entry of a coupon group returned through DeviceCallback.CouponGroupResult.
 */
public class CouponGroupItem {
}
