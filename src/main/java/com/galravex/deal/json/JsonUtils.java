/*
 * Wraps one shared, statically configured Jackson ObjectMapper in static helpers that convert
 * between JSON strings, typed objects and maps. The helpers swallow conversion failures, printing
 * the stack trace and returning null, so callers check for null rather than catch exceptions.
 */
package com.galravex.deal.json;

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
 * JSON util
 */
public class JsonUtils {

    /**
     * Shared by every helper and also public, so a setting changed on it changes all conversions.
     * The static block configures it before any method can run.
     */
    public static final ObjectMapper objectMapper = new ObjectMapper();

    static {
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);//反序列化时忽略未知字段
        objectMapper.configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true);//空数组[]作为POJO时视为null
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);//序列化时忽略值为null的属性
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);//序列化时，对象为空时的异常处理
    }

    /**
     * Null or empty input returns null without parsing. The raw TypeReference means the result is
     * cast unchecked to whatever T the caller expects, so a mismatch surfaces as a
     * ClassCastException at the caller.
     */
    public static <T> T jsonToObject(String jsonStr, TypeReference typeReference) {
        if(TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {
            return (T) objectMapper.readValue(jsonStr, typeReference);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the TypeReference overload, this catches every Exception, so runtime errors during
     * deserialization also become null.
     */
    public static <T> T jsonToObject(String json,Class<T> clazz){
        if(TextUtils.isEmpty(json)) {
            return null;
        }
        T t;
        try {
            t = objectMapper.readValue(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        }
        return t;
    }


    /**
     * Builds a generic type for fromJson; e.g. (List.class, Item.class) gives List<Item>, and
     * (Map.class, String.class, Item.class) gives Map<String, Item>.
     */
    public static JavaType createCollectionType(Class<?> collectionClass, Class<?>... elementClasses) {
        return objectMapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
    }

    public static <T> T fromJson(String jsonStr, JavaType javaType) {
        if(TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {
            return objectMapper.readValue(jsonStr, javaType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Only the outer characters are checked, not the content: "{x}" counts as JSON, while " {}"
     * with a leading space does not.
     */
    public static boolean isJsonStr(String anyStr) {
        if (TextUtils.isEmpty(anyStr)) {
            return false;
        }
        if (anyStr.startsWith("{") && anyStr.endsWith("}")) {
            return true;
        }
        if (anyStr.startsWith("[") && anyStr.endsWith("]")) {
            return true;
        }
        return false;
    }


    /**
     * Converts by writing the map to a JSON string and reading it back, so mapper settings such as
     * ignoring unknown properties apply.
     */
    public static <T> T mapToObject(Map<String, Object> map, Class<T> clazz) {
        T t;
        try {
            t = objectMapper.readValue(objectMapper.writeValueAsString(map), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        }
        return t;
    }


    public static String objectToJson(Object obj) {
        if (obj == null) {
            return null;
        }
        String json;
        try {
            json = objectMapper.writeValueAsString(obj);
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }


    /**
     * Round-trips through JSON, so null fields are dropped by the NON_NULL setting and nested
     * objects come back as maps and lists rather than their original types.
     */
    public static Map<String, Object> objectToMap(Object obj) {
        Map<String, Object> map;
        try {
            map = objectMapper.readValue(objectMapper.writeValueAsString(obj), Map.class);
        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

}
