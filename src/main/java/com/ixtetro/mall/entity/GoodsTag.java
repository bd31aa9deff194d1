package com.ixtetro.mall.entity;

/**
 * Goods tag returned through DeviceCallback.GoodsTagListResult.
 */
public class GoodsTag {
}
