package pay.plugin.core.net;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import paysdk.plugin.core.log.Logger;

/**
 * The pay plugin's synchronous POST to its server (run on PayRequestTask's worker thread).
 */
public final class HttpClient {
    private static final MediaType FORM = MediaType.get("application/x-www-form-urlencoded; charset=UTF-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /** Posts data as it is; returns the reply body, or null when the server can't be reached or fails. */
    public static String post(String url, String data) {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).post(RequestBody.create(data, FORM)).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Logger.debug("HTTP " + response.code() + " " + url);
                return null;
            }
            return response.body().string();
        } catch (Exception e) {
            Logger.debug("HTTP failed " + url + ": " + e);
            return null;
        }
    }
}
