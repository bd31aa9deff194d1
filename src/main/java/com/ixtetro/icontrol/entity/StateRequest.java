package com.ixtetro.icontrol.entity;

/**
 * Asks the server for a device state.
 */
public class StateRequest {
}
