/*
 * Collects fields and serialises them with org.json into a UTF-8 JSON RequestBody; the outer class
 * only hosts the Builder.
 */
package sdk.http;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds an application/json body from fields.
 */
public final class JsonBodyBuilder {
    private JsonBodyBuilder() {
    }

    public static class Builder {
        private final Map<String, Object> fields = new LinkedHashMap<>();

        public Builder addAll(Map<String, Object> map) {
            // A later value replaces an earlier one for the same key.
            fields.putAll(map);
            return this;
        }

        public RequestBody build() {
            RequestBody.Builder builder = new RequestBody.Builder();
            builder.contentType = "application/json; charset=utf-8";
            // JSONObject wraps nested maps and collections, so they become nested JSON objects and
            // arrays.
            builder.content = new JSONObject(fields).toString().getBytes(StandardCharsets.UTF_8);
            return new RequestBody(builder);
        }
    }
}
