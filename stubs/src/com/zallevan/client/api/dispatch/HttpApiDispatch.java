/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.zallevan.client.api.dispatch;

import android.os.Bundle;

import com.zallevan.client.request.cpc.CpcApi;

import com.nbc.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/** Client-token calls of the cloud-phone API. */
public final class HttpApiDispatch {
    /** Renews the client token of the session in the bundle, off the calling thread, and stores it back. */
    public static void renewalClientToken(Bundle bundle) {
        new Thread(() -> {
            String body = CpcApi.post(CpcApi.PATH_RENEW_TOKEN, bundle);
            try {
                JSONObject data = body == null ? null : new JSONObject(body).optJSONObject("data");
                if (data != null && data.has("token")) {
                    bundle.putString("token", data.getString("token"));
                }
            } catch (JSONException e) {
                Log.error("HttpApiDispatch", "token renewal answer unreadable: " + e);
            }
        }, "renewal-client-token").start();
    }
}
