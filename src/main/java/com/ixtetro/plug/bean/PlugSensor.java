package com.ixtetro.plug.bean;

/**
 * A sensor reading pushed by a plug.
 */
public class PlugSensor {
}
