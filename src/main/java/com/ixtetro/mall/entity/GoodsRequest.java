package com.ixtetro.mall.entity;

/**
 * Goods request sent with DeviceCallback.loadGoodsRequest.
 */
public class GoodsRequest {
}
