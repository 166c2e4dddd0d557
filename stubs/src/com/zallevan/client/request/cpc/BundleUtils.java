/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.zallevan.client.request.cpc;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.Iterator;

/** Copies an API answer's data into a launch bundle. */
public final class BundleUtils {
    public static void putAll(Bundle bundle, JSONObject data) {
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = data.opt(key);
            if (value instanceof Integer) bundle.putInt(key, (Integer) value);
            else if (value instanceof Long) bundle.putLong(key, (Long) value);
            else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
            else if (value instanceof Double) bundle.putDouble(key, (Double) value);
            else if (value != null && value != JSONObject.NULL) bundle.putString(key, value.toString());
        }
    }
}
