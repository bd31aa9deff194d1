package com.ixtetro.mall.entity;

/**
 * Address sent with DeviceCallback.loadAddressInfo.
 */
public class AddressInfo {
}
