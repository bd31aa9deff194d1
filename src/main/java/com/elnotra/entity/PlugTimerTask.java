package com.elnotra.entity;

/**
 * A timer task stored for a plug.
 */
public class PlugTimerTask {
}
