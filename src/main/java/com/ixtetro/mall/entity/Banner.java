package com.ixtetro.mall.entity;

/**
 * Mall banner returned through DeviceCallback.BannerResult.
 */
public class Banner {
}
