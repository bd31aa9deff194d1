package com.ixtetro.mall.entity;

/**
 * Banner entry returned beside Banner through DeviceCallback.BannerResult.
 */
public class BannerItem {
}
