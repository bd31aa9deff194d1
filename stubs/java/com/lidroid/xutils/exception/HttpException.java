/*
 * Stand-in for xUtils 2's HttpException (xUtils 2 is not on Maven Central).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }
}
