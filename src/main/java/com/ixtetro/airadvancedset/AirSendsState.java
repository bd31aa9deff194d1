package com.ixtetro.airadvancedset;

/**
 * What the advanced air-conditioner settings sent.
 */
public class AirSendsState {
}
