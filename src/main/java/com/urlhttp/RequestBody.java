/*
 * Content type and raw bytes that Call writes after connecting; of() encodes text as UTF-8 and
 * bodyString() decodes the bytes the same way, so text passed through both comes back unchanged.
 */
package com.urlhttp;

import java.nio.charset.StandardCharsets;

/** A request body: its content type and bytes. */
public class RequestBody {
    public final String contentType;
    public final byte[] content;

    public RequestBody(String contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    public static RequestBody of(String contentType, String text) {
        return new RequestBody(contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public String bodyString() {
        return new String(content, StandardCharsets.UTF_8);
    }
}
