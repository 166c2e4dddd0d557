package com.urlhttp;

import java.util.List;
import java.util.Map;

/** An HTTP reply: status code, headers and body text. */
public class Response {
    public final int code;
    public final Map<String, List<String>> headers;
    public final String body;

    public Response(int code, Map<String, List<String>> headers, String body) {
        this.code = code;
        this.headers = headers;
        this.body = body;
    }
}
