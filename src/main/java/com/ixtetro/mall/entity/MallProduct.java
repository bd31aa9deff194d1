package com.ixtetro.mall.entity;

/**
 * Mall product recommended after a measurement (DeviceCallback.MallProductsCallback).
 */
public class MallProduct {
}
