/*
 * Stand-in for xUtils 2's HttpRequest (xUtils 2 is not on Maven Central); only its method
 * names are used.
 */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }

    private HttpRequest() {
    }
}
