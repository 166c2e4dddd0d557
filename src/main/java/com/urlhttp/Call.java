/*
 * Runs one blocking HTTP exchange over HttpURLConnection and reports each stage to an
 * EventListener. execute() reads the static factory once, opens the connection with connect and
 * read timeouts, copies the request headers, writes any body, then reads the status, headers and
 * whole body before disconnecting. On success the listener sees callStart, connectStart,
 * connectEnd, requestHeadersEnd, responseHeadersEnd, responseBodyEnd and callEnd, in that order.
 * An IOException while connecting or writing goes to requestFailed, one while reading goes to
 * responseFailed, and every failure then reaches callFailed before it is rethrown.
 */
package com.urlhttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** One exchange over HttpURLConnection, reported to the listener made by {@link #eventListenerFactory}. */
public class Call {

    /** Installed by the monitoring module; null means no listener. */
    public static volatile EventListener.Factory eventListenerFactory;

    /**
     * Applied separately to connecting and to each read, so a whole call can take longer than 15
     * seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Request request;

    public Call(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }

    /** Sends the request and reads the whole reply; throws on transport failure. */
    public Response execute() throws IOException {
        // Copied into a local so the null check and the create call use the same value even if
        // another thread changes the volatile field in between.
        EventListener.Factory factory = eventListenerFactory;
        // With no factory, an anonymous subclass that overrides nothing is used, so every hook
        // below is a no-op and needs no null checks.
        EventListener listener = factory == null ? new EventListener() { } : factory.create(this);
        listener.callStart(this);
        try {
            listener.connectStart(this);
            // A URL whose connection is not HTTP makes this cast throw ClassCastException, which
            // reaches callFailed through the outer catch.
            HttpURLConnection connection = (HttpURLConnection) new URL(request.httpUrl.url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.method);
            for (Map.Entry<String, List<String>> header : request.headers.entrySet()) {
                for (String value : header.getValue()) {
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
            RequestBody body = request.requestBody;
            if (body != null) {
                // Output must be enabled and Content-Type set before connect(), because request
                // properties can no longer change once the connection is open.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", body.contentType);
            }
            try {
                connection.connect();
                listener.connectEnd(this);
                // Reported after connect() but before the body is written, so this hook cannot
                // tell whether the body went out.
                listener.requestHeadersEnd(this, request);
                if (body != null) {
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.content);
                    }
                }
            } catch (IOException e) {
                // The listener sees requestFailed here and then callFailed from the outer catch,
                // both for the same exception.
                listener.requestFailed(this, e);
                throw e;
            }
            Response response;
            try {
                int code = connection.getResponseCode();
                // For codes of 400 and above getInputStream() throws, so the error stream is read
                // instead; that stream can be null, which readText turns into "".
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                // A first Response with an empty body lets responseHeadersEnd see the code and
                // headers before the body is read; it is rebuilt once the body text is in.
                response = new Response(code, connection.getHeaderFields(), "");
                listener.responseHeadersEnd(this, response);
                response = new Response(code, connection.getHeaderFields(), readText(in));
                listener.responseBodyEnd(this, response);
            } catch (IOException e) {
                listener.responseFailed(this, e);
                throw e;
            } finally {
                // Runs whether reading succeeded or threw, so the connection is released in both
                // cases.
                connection.disconnect();
            }
            listener.callEnd(this);
            return response;
        } catch (IOException | RuntimeException e) {
            listener.callFailed(this, e);
            throw e;
        }
    }

    /**
     * Copies the stream in 8 KB chunks and decodes it all as UTF-8, whatever charset the reply
     * declares; the stream is closed when done.
     */
    private static String readText(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
