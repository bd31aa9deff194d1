package com.ixtetro.mall.entity;

/**
 * Cart entry sent with DeviceCallback.loadCartItem.
 */
public class CartItem {
}
