/*
 * Adds a fixed set of headers, copied at construction, to every request passing through an OkHttp
 * client's interceptor chain.
 */
package com.galravex.lib.network.common;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HeaderInterceptor implements Interceptor {

    /**
     * ConcurrentHashMap rejects null keys and values, so a source map containing either makes the
     * constructor throw NullPointerException.
     */
    public final ConcurrentHashMap headers = new ConcurrentHashMap();

    public HeaderInterceptor(Map headers) {
        this.headers.putAll(headers);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        if (headers != null) {
            try {
                Iterator iterator = this.headers.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                    // header() replaces any existing header of the same name rather than adding a
                    // second one. An entry that fails, such as one with a non-String key or value,
                    // ends the loop. Headers already set are kept and the request still proceeds.
                    builder.header(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
            }
        }

        request = builder.build();
        return chain.proceed(request);
    }
}
