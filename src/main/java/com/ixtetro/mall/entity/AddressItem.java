package com.ixtetro.mall.entity;

/**
 * One entry of the address list returned through DeviceCallback.AddressListResult.
 */
public class AddressItem {
}
