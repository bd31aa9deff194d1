package com.ixtetro.mall.entity;

/**
 * Exchange details returned with the time slots through DeviceCallback.ExchangeDetailResult.
 */
public class ExchangeInfo {
}
