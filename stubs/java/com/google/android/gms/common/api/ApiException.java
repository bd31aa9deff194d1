/*
 * Stand-in for Google Play services' ApiException (sign-in is a host service here).
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(int statusCode) {
        super(statusCode + ": sign-in cancelled");
    }
}
