/*
 * Gathers fields into an insertion-ordered map and turns them into a RequestBody of UTF-8 bytes;
 * the nested Builder is the only way in, since the outer class cannot be instantiated.
 */
package sdk.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds an application/x-www-form-urlencoded body from fields.
 */
public final class FormBodyBuilder {
    private FormBodyBuilder() {
    }

    public static class Builder {
        private final Map<String, Object> fields = new LinkedHashMap<>();

        /**
         * A key already present takes the new value but keeps its first position in the output.
         */
        public Builder addAll(Map<String, Object> map) {
            fields.putAll(map);
            return this;
        }

        public RequestBody build() {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                // The separator goes before every pair but the first, so no fields give an empty
                // body.
                if (text.length() > 0) {
                    text.append('&');
                }
                // Key and value are encoded separately, with space as '+', so {q: "a b"} gives
                // q=a+b and a null value becomes the text null.
                text.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
            }
            RequestBody.Builder builder = new RequestBody.Builder();
            builder.contentType = "application/x-www-form-urlencoded";
            builder.content = text.toString().getBytes(StandardCharsets.UTF_8);
            return new RequestBody(builder);
        }
    }
}
