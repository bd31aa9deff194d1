package com.ixtetro.mall.entity;

/**
 * Product group returned through DeviceCallback.ItemListResult.
 */
public class ProductGroup {
}
