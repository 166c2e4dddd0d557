package sdk.http;

/**
 * A request body: its content type and bytes.
 */
public class RequestBody {
    public final String contentType;
    public final byte[] content;

    public RequestBody(Builder builder) {
        this.contentType = builder.contentType;
        this.content = builder.content;
    }

    public static class Builder {
        public String contentType;
        public byte[] content;
    }
}
