/*
 * Converts between JSON text, Java objects and maps through one shared, statically configured
 * Jackson ObjectMapper. Each parse or write helper catches the parse or write failure, prints the
 * stack trace and returns null, so callers check for null instead of catching exceptions. The
 * string-taking parsers also return null for an empty input without parsing it.
 */
package com.galravex.campaign.json;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.util.Map;

/**
 * json工具类
 */
public class JsonUtils {
    public static final ObjectMapper objectMapper;

    static {
        // With these settings, unknown JSON properties are ignored, an empty JSON array read into
        // an object type becomes null, null fields are left out of the output, and objects with no
        // serializable properties are written as {} instead of failing.
        objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true);
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }

    public static <T> T jsonToObject(String json, Class<T> pojoClass) {
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            try {
                return objectMapper.readValue(json, pojoClass);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static <T> T jsonToObject(String json, TypeReference type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            try {
                return (T) objectMapper.readValue(json, type);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }


    /**
     * Builds a parameterized type for fromJson, which a raw Class argument cannot express; for
     * example, createCollectionType(List.class, Item.class) gives List<Item>.
     */
    public static JavaType createCollectionType(Class<?> collectionClass, Class<?>... elementClasses) {
        return objectMapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
    }

    public static <T> T fromJson(String json, JavaType type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            return objectMapper.readValue(json, type);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Only the first and last characters are checked, so "[1,2]" and "{}" pass, while " {}" with a
     * leading space or "{a" fail, and the content between them is not validated.
     */
    public static boolean isJsonStr(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        if (str.startsWith("{") && str.endsWith("}")) {
            return true;
        } else return str.startsWith("[") && str.endsWith("]");
    }


    public static <T> T mapToObject(Map<String, Object> map, Class<T> valueType) {
        try {
            // The map is round-tripped through a JSON string, so its values are converted under
            // the same mapper settings as a parsed response.
            return objectMapper.readValue(objectMapper.writeValueAsString(map), valueType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String objectToJson(Object obj) {
        if (null == obj) {
            return null;
        }
        String json = null;
        try {
            json = objectMapper.writeValueAsString(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static Map<String, Object> objectToMap(Object obj) {
        Map<String, Object> map = null;
        try {
            // Because the target is the raw Map.class, nested JSON objects come back as maps and
            // arrays come back as lists.
            map = objectMapper.readValue(objectMapper.writeValueAsString(obj), Map.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }


}
