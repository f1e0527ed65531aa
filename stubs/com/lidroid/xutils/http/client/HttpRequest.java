// Stand-in for xUtils' HttpRequest: the request method.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        /**
         * Only POST here, while xUtils' HttpMethod also has GET, PUT, DELETE and others.
         */
        POST
    }
}
