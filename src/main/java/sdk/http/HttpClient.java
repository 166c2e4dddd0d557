/*
 * Turns an sdk.http.Request into an OkHttp request and sends it asynchronously. The constructor
 * fixes one OkHttpClient and the default headers. enqueue then builds the URL, layers the headers
 * (client defaults, then the request's removals, then its own values), sets method and body, and
 * derives a client when the request has its own timeouts. Errors while building reach the callback
 * at once on the caller's thread. Transport failures and replies arrive later on OkHttp's thread.
 */
package sdk.http;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * The trading SDK's HTTP client over OkHttp: default headers and timeouts (milliseconds) for every
 * request; replies are handed to an sdk.http.Callback on OkHttp's thread.
 */
public class HttpClient {
    private final OkHttpClient okHttpClient;
    private final Map<String, String> headers;

    public HttpClient(Builder builder) {
        OkHttpClient.Builder ok = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.MILLISECONDS);
        // BODY level logs the headers and full bodies of every request and reply.
        if (builder.logEnabled) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            ok.addInterceptor(logging);
        }
        this.okHttpClient = ok.build();
        // The map is kept by reference, so changes to the builder's map reach later requests.
        this.headers = builder.headers;
    }

    /**
     * A null callback sends the request and drops its result.
     */
    public void enqueue(sdk.http.Request request, final sdk.http.Callback callback) {
        final Request okRequest;
        OkHttpClient client = okHttpClient;
        try {
            // HttpUrl.get throws on a malformed URL, which the catch below reports as code 0.
            HttpUrl.Builder url = HttpUrl.get(request.url).newBuilder();
            // Params become query parameters only when there is no body, so a POST sends its body
            // alone; {page: 2} on GET /list gives /list?page=2.
            if (request.params != null && request.body == null) {
                for (Map.Entry<String, Object> entry : request.params.entrySet()) {
                    url.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            Request.Builder builder = new Request.Builder().url(url.build());
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
            // Removals run after the defaults, so a request can drop a default header. Its own
            // headers come last and win on the same name.
            for (String name : request.removedHeaders) {
                builder.removeHeader(name);
            }
            for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            RequestBody body = request.body == null ? null
                    : RequestBody.create(request.body.content, MediaType.parse(request.body.contentType));
            // A null method means GET.
            builder.method(request.method == null ? "GET" : request.method, body);
            okRequest = builder.build();
            // A timeout of 0 keeps the client's. newBuilder shares the connection pool and
            // dispatcher, so an override costs only a new client object.
            if (request.connectTimeout > 0 || request.readTimeout > 0) {
                OkHttpClient.Builder timed = client.newBuilder();
                if (request.connectTimeout > 0) {
                    timed.connectTimeout(request.connectTimeout, TimeUnit.MILLISECONDS);
                }
                if (request.readTimeout > 0) {
                    timed.readTimeout(request.readTimeout, TimeUnit.MILLISECONDS);
                }
                client = timed.build();
            }
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onFailure(0, null, e);
            }
            return;
        }
        client.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(0, null, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the body, so it runs even when no callback waits.
                String text = response.body() == null ? null : response.body().string();
                if (callback == null) {
                    return;
                }
                // isSuccessful covers 200 to 299; a 404 goes to onFailure with its body and a null
                // error.
                if (response.isSuccessful()) {
                    callback.onSuccess(response.code(), text);
                } else {
                    callback.onFailure(response.code(), text, null);
                }
            }
        });
    }

    public static class Builder {
        public int connectTimeout;
        public int readTimeout;
        public Map<String, String> headers;
        public boolean logEnabled;
    }
}
