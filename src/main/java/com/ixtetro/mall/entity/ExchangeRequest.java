package com.ixtetro.mall.entity;

/**
 * Exchange request sent with DeviceCallback.loadExchange.
 */
public class ExchangeRequest {
}
