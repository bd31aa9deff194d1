package com.ixtetro.plug.bean;

/**
 * An RF device as listed by the gateway itself.
 */
public class RfPlugItem {
}
