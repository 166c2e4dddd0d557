/*
 * A snapshot that HttpClient.enqueue reads field by field. It takes the header map and removal
 * list from its Builder by reference, so changes made to that builder afterwards reach the Request
 * too.
 */
package sdk.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request: url, method, query params (GET), body, headers to add or remove, and timeouts in
 * milliseconds (0 keeps the client's).
 */
public class Request {
    public final String url;
    public final String method;
    public final Map<String, Object> params;
    public final RequestBody body;
    public final Map<String, String> headers;
    public final List<String> removedHeaders;
    public final int connectTimeout;
    public final int readTimeout;

    public Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.params = builder.params;
        this.body = builder.body;
        this.headers = builder.headers;
        this.removedHeaders = builder.removedHeaders;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
    }

    public static class Builder {
        public String url;
        public String method;
        public Map<String, Object> params;
        public RequestBody body;
        public int connectTimeout;
        public int readTimeout;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final List<String> removedHeaders = new ArrayList<>();

        /**
         * Merges over existing entries, and a null map changes nothing. A null value is sent later
         * as an empty string.
         */
        public Builder headers(Map<String, String> headers) {
            if (headers != null) {
                this.headers.putAll(headers);
            }
            return this;
        }

        /**
         * Drops any header set here under that name and records the name, so HttpClient also
         * strips a client default. A later headers() call can add the name again; additions apply
         * after removals.
         */
        public Builder removeHeader(String name) {
            headers.remove(name);
            removedHeaders.add(name);
            return this;
        }

        /**
         * With a body set, HttpClient no longer turns params into query parameters.
         */
        public Builder post(RequestBody body) {
            this.method = "POST";
            this.body = body;
            return this;
        }
    }
}
