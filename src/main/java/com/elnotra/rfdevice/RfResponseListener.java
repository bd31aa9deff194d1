/*
 * An empty listener interface: it declares no methods, so implementers owe nothing.
 */
package com.elnotra.rfdevice;

public interface RfResponseListener {
}
