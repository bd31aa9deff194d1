package com.ixtetro.mall.entity;

/**
 * Receipt of an exchange returned through DeviceCallback.ExchangeReceiptResult.
 */
public class ExchangeReceipt {
}
