/*
 * Stand-in for the error type of the Aliyun OSS Android SDK (not on Maven Central).
 */
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

    public OSSException(String message) {
        super(message);
    }
}
