package com.ixtetro.mall.entity;

/**
 * Order request sent with DeviceCallback.loadOrderRequest.
 */
public class OrderRequest {
}
