package com.elnotra.util;

/**
 * Prefixes of the app's own QR codes and web pages; content starting with them needs a signed-in
 * user.
 */
public class AppConstants {

    public static final String QR_CODE_PREFIX = "IXT";

    public static final String URL_PREFIX = "https://h5.shop.example/h5/";
}
