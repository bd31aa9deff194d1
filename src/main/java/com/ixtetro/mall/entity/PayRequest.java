package com.ixtetro.mall.entity;

/**
 * Payment request sent with DeviceCallback.loadPayRequest.
 */
public class PayRequest {
}
