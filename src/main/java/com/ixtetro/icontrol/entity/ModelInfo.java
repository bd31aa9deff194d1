package com.ixtetro.icontrol.entity;

/**
 * A model of an appliance.
 */
public class ModelInfo {
}
