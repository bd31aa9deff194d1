package com.ixtetro.icontrol.entity;

/**
 * A brand as the brand database keeps it, with its customer service.
 */
public class Brand extends BrandServiceInfo {
}
