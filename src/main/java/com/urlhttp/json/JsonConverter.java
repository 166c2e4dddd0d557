/*
 * Converts objects to and from JSON through one shared Gson whose naming strategy reads each
 * field's JsonKey annotation.
 */
package com.urlhttp.json;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.urlhttp.annotation.JsonKey;

import java.lang.reflect.Type;

/** JSON to and from objects (Gson), honouring {@link JsonKey} names. */
public final class JsonConverter {

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(field -> {
                JsonKey key = field.getAnnotation(JsonKey.class);
                // A field userId marked @JsonKey("user_id") maps to "user_id"; an unmarked field
                // keeps its own name, userId.
                return key != null ? key.value() : FieldNamingPolicy.IDENTITY.translateName(field);
            })
            .create();

    /**
     * Only static methods are offered, so no instance is ever made.
     */
    private JsonConverter() {
    }

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T jsonToObject(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
