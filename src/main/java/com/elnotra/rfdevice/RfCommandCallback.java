package com.elnotra.rfdevice;

/**
 * Answer to a query sent through RfSender. The data is the raw reply (a byte[]) or null.
 */
public interface RfCommandCallback {

    void onResult(int resultCode, Object data);
}
