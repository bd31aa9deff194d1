package com.ixtetro.mall.entity;

/**
 * Prize entry of one page returned through DeviceCallback.ItemPageResult.
 */
public class PrizeItem {
}
