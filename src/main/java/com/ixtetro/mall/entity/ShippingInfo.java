package com.ixtetro.mall.entity;

/**
 * Shipping record returned when a won free-goods order is submitted.
 */
public class ShippingInfo {
}
