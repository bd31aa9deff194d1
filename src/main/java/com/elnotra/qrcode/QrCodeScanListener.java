package com.elnotra.qrcode;

/**
 * A scanned or typed QR code, checked for whether it needs a signed-in user. The scan screen
 * knows the method as checkLoginRequired, the input screen as onCodeScanned; onCodeScanned hands
 * the code to checkLoginRequired, so either may be overridden.
 */
public interface QrCodeScanListener {

    default void onCodeScanned(String code) {
        checkLoginRequired(code);
    }

    default void checkLoginRequired(String code) {
    }
}
