package com.ixtetro.mall.entity;

/**
 * Shop returned through DeviceCallback.ShopResult and ShopListResult.
 */
public class Shop {
}
