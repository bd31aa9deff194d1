package com.ixtetro.mall.entity;

/**
 * Mall entity returned through DeviceCallback.EntityResult.
 */
public class EntityInfo {
}
