/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.zallevan.client.request.cpc;

import android.os.Bundle;

import com.nbc.utils.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The cloud-phone (cpc) API: blocking JSON POSTs to HttpConfig's base URL. */
public final class CpcApi {
    public static final String PATH_SHARE_INFO = "/clientapi/cp/v1/user/device/share/info";
    public static final String PATH_CHECK_READY = "/clientapi/cp/v1/user/device/share/check/ready";
    public static final String PATH_OPEN_STREAMING = "/clientapi/cp/v1/user/device/share/open/streaming";
    public static final String PATH_RENEW_TOKEN = "/clientapi/cp/v1/user/client/token/renewal";

    private static final CpcApi INSTANCE = new CpcApi();
    private final Api api = new Api();

    public static CpcApi getInstance() {
        return INSTANCE;
    }

    public Api getApi() {
        return api;
    }

    public static final class Api {
        /** The shared device's info. */
        public String getShareInfo(Bundle bundle, Object callback) {
            return post(PATH_SHARE_INFO, bundle);
        }

        /** Whether the shared device is ready. */
        public String checkReady(Bundle bundle, Object callback) {
            return post(PATH_CHECK_READY, bundle);
        }

        /** Opens the stream of the shared device. */
        public String openStreaming(Bundle bundle, Object callback) {
            return post(PATH_OPEN_STREAMING, bundle);
        }
    }

    /** The answer's body, or null when the call fails. */
    public static String post(String path, Bundle bundle) {
        try {
            JSONObject body = new JSONObject();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String || value instanceof Number || value instanceof Boolean) body.put(key, value);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(HttpConfig.getBaseUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() / 100 != 2) {
                Log.error("CpcApi", path + " answered " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                in.transferTo(text);
                return text.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.error("CpcApi", path + " failed: " + e);
            return null;
        }
    }
}
