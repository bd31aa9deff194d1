package com.ixtetro.mall.entity;

/**
 * One exchangeable item returned through DeviceCallback.ExchangeListResult.
 */
public class ExchangeItem {
}
