package com.elnotra.standard;

/**
 * A remote in the form stored on a standard (Bluetooth) remote.
 */
public class StandardRemote {
}
