/*
 * Holds what Call.execute sends: the url wrapped in HttpUrl, the method, the header lists and an
 * optional body. A null header map becomes an empty LinkedHashMap, so execute can loop over
 * headers without checking for null.
 */
package com.urlhttp;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One HTTP request: url, method, headers and an optional body. */
public class Request {

    public static class HttpUrl {
        public final String url;

        public HttpUrl(String url) {
            this.url = url;
        }
    }

    public final HttpUrl httpUrl;
    public final String method;
    public final RequestBody requestBody;
    public final Map<String, List<String>> headers;

    public Request(String url, String method, Map<String, List<String>> headers, RequestBody requestBody) {
        this.httpUrl = new HttpUrl(url);
        this.method = method;
        this.headers = headers == null ? new LinkedHashMap<>() : headers;
        this.requestBody = requestBody;
    }
}
