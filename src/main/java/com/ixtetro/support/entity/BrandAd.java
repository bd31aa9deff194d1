package com.ixtetro.support.entity;

/**
 * An ad of a brand.
 */
public class BrandAd {
}
