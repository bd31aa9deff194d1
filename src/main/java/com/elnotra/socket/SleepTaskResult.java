package com.elnotra.socket;

/**
 * The sleep task stored for a plug.
 */
public class SleepTaskResult {
}
