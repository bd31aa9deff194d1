package com.ixtetro.mall.entity;

/**
 * Shop details returned through DeviceCallback.ShopInfoResult.
 */
public class ShopInfo {
}
