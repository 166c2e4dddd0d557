/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.sq.api.core.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/** JSON helpers, backed by Gson. */
public final class JsonUtils {
    public static Type getParameterizedType(Class<?> raw, Type[] args) {
        return TypeToken.getParameterized(raw, args).getType();
    }

    public static Object fromJson(String json, Type type) {
        return json == null ? null : new Gson().fromJson(json, type);
    }
}
