/*
 * Builds a request to the SDK's servers, sends it on a background thread and hands the parsed
 * reply to a CallBack on the main thread. Each send first reloads the domain and statistics
 * config, then buildRequest forms the URL, a query string or a JSON or multipart body, and headers
 * layered from HttpRequestHelper, the subclass and SignUtils.xSign. On a pool thread the reply is
 * parsed into the ResponseBean type the callback declares, found by reflection, and deliver posts
 * it as success or defeat. The callback is read once when a send starts, so setCallBack affects
 * only later sends.
 */
package com.galravex.lib.network.net;

import android.os.Handler;
import android.os.Looper;

import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.bean.StatisticsParameter;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.SignUtils;
import com.galravex.lib.network.net.bean.ResponseBean;
import com.galravex.lib.network.net.domain.DomainConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.urlhttp.Call;
import com.urlhttp.Request;
import com.urlhttp.RequestBody;
import com.urlhttp.Response;
import com.urlhttp.json.JsonConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A request to the SDK's servers. Subclasses name the path (setUrl) and may change the base URL, a URL
 * suffix and extra headers; the base URL is resolved when the request is sent. The reply
 * {"code","msg","data"} is parsed into the callback's declared ResponseBean type: code 200 reaches
 * onRequestSuccess, any other code onRequestDefeat, both on the main thread. A transport failure is a
 * defeat with code -1; a non-JSON reply gives its HTTP code.
 */
public abstract class AbsBaseRequest {

    /** The code of a defeat that never reached the server. */
    public static final int TRANSPORT_FAILURE = -1;

    /**
     * Shared by all requests; a cached pool starts a new thread when none is idle, so concurrent
     * requests do not wait on one another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Content type of the JSON body built for non-GET requests that are not multipart.
     */
    private static final String JSON = "application/json; charset=utf-8";

    /**
     * Reloaded in the constructor and again at every send, so setBaseUrl reads the config in force
     * at send time.
     */
    protected DomainConfig currentDomainConfig;
    /**
     * Either the SDK's stored parameter or, when none is stored, a new one whose APM and
     * statistics URLs both take the domain's statistics URL.
     */
    protected StatisticsParameter statisticsParameter;
    /**
     * May be null; the request is then still sent, but deliver drops its result.
     */
    private CallBack<?> callBack;

    /**
     * Loads the config at once so currentDomainConfig and statisticsParameter are set before any
     * send.
     */
    public AbsBaseRequest() {
        refreshConfig();
    }

    /** The path after the base URL. */
    public abstract String setUrl();

    /**
     * Called in buildRequest right after refreshConfig, so an override that reads
     * currentDomainConfig gets the current domain.
     */
    public String setBaseUrl() {
        return currentDomainConfig.getBaseURL();
    }

    /**
     * Appended after the path; if the URL then holds a '?', GET parameters are joined to it with
     * '&'.
     */
    public String appendUrl() {
        return "";
    }

    /**
     * Null adds nothing. These headers go after the process-wide ones and before the signature
     * headers, so a same-named entry replaces a global header but is itself replaced by a
     * signature header.
     */
    public Map<String, String> addRequestHeaders() {
        return null;
    }

    public void setCallBack(CallBack<?> callBack) {
        this.callBack = callBack;
    }

    /**
     * Sends an empty JSON object, "{}", as the body.
     */
    public void sendPostRequest() {
        sendPostRequest(null);
    }

    /**
     * A null map is sent as "{}"; entries with null values are left out of the JSON.
     */
    public void sendPostRequest(Map<String, ?> params) {
        send("POST", params, false);
    }

    /**
     * Parameters become a URL-encoded query; a null map, or one with only null values, adds no
     * '?'.
     */
    public void sendGetRequest(Map<String, ?> params) {
        send("GET", params, false);
    }

    /** Multipart POST: String values become text parts, File values file parts. */
    public void sendFilePostRequest(Map<String, ?> params) {
        // The body string passed to the signature stays empty here, so the signature does not
        // cover the parts.
        send("POST", params, true);
    }

    /**
     * Runs in the constructor and before every send, so a domain change made between construction
     * and sending is picked up.
     */
    private void refreshConfig() {
        currentDomainConfig = GMSDKUtil.INSTANCE.getDomainConfig(SDKConstant.INSTANCE.getMAIN_APP_ID());
        StatisticsParameter parameter = GMSDKUtil.INSTANCE.getStatisticParameter(null);
        if (parameter == null) {
            parameter = new StatisticsParameter();
            parameter.setApmUrl(currentDomainConfig.getStatisticsUrl());
            parameter.setStatisticsUrl(currentDomainConfig.getStatisticsUrl());
        }
        statisticsParameter = parameter;
    }

    /**
     * Building runs on the caller's thread. An IOException or RuntimeException there, for example
     * a File part that cannot be read, becomes a TRANSPORT_FAILURE defeat and nothing is sent.
     * Only execute and parse run on the pool.
     */
    private void send(String method, Map<String, ?> params, boolean multipart) {
        // Captured now so a setCallBack call while this request is in flight cannot change who
        // receives its reply.
        final CallBack<?> target = callBack;
        final Call call;
        try {
            refreshConfig();
            call = new Call(buildRequest(method, params == null ? Collections.emptyMap() : params, multipart));
        } catch (IOException | RuntimeException e) {
            deliver(target, failure(TRANSPORT_FAILURE, String.valueOf(e)), false);
            return;
        }
        EXECUTOR.execute(() -> {
            ResponseBean<?> bean;
            boolean success;
            try {
                Response response = call.execute();
                bean = parse(response, target);
                // An SDK-shaped reply succeeds only with code 200, whatever the HTTP status; any
                // other reply succeeds on a 2xx status. Example: HTTP 500 with {"code":200} is a
                // success, and HTTP 200 with the plain text ok is a success whose bean has code
                // 200 and msg "ok".
                success = isSdkReply(response.body) ? bean.getCode() == 200 : response.code >= 200 && response.code < 300;
            } catch (IOException | RuntimeException e) {
                bean = failure(TRANSPORT_FAILURE, String.valueOf(e));
                success = false;
            }
            deliver(target, bean, success);
        });
    }

    /**
     * The URL is base + path + suffix. The signature takes the main app id, or HttpConstant's SDK
     * app id when that is empty, the method, the URL's path without its query, and the body
     * string, which is only non-empty for JSON bodies.
     */
    private Request buildRequest(String method, Map<String, ?> params, boolean multipart) throws IOException {
        String url = setBaseUrl() + setUrl() + appendUrl();
        String body = "";
        RequestBody requestBody = null;
        if ("GET".equals(method)) {
            String query = formEncode(params);
            // Example: a URL ending "/pay?x=1" with {a:"b c"} gives "/pay?x=1&a=b+c".
            if (!query.isEmpty()) url += (url.contains("?") ? "&" : "?") + query;
        } else if (multipart) {
            requestBody = multipart(params);
        } else {
            JsonObject json = new JsonObject();
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (e.getValue() != null) json.add(e.getKey(), toJson(e.getValue()));
            }
            body = json.toString();
            requestBody = RequestBody.of(JSON, body);
        }
        // Later puts replace earlier entries of the same name: global headers, then the
        // subclass's, then the signature's.
        Map<String, List<String>> headers = new LinkedHashMap<>();
        putAll(headers, HttpRequestHelper.INSTANCE.getHeaders());
        putAll(headers, addRequestHeaders());
        String appId = SDKConstant.INSTANCE.getMAIN_APP_ID();
        if (appId.isEmpty()) appId = HttpConstant.INSTANCE.getSDK_APPID();
        // A URL that URI.create rejects throws IllegalArgumentException, which send turns into a
        // TRANSPORT_FAILURE defeat.
        putAll(headers, SignUtils.xSign(appId, method, URI.create(url).getPath(), body, new HashMap<>()));
        return new Request(url, method, headers, requestBody);
    }

    /**
     * Strings, numbers, booleans and characters are turned into their String form before
     * conversion, so the number 5 is converted as the text "5"; other objects are converted as
     * they are.
     */
    private static JsonElement toJson(Object value) {
        if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean || value instanceof Character) {
            return JsonParser.parseString(JsonConverter.objectToJson(String.valueOf(value)));
        }
        return JsonParser.parseString(JsonConverter.objectToJson(value));
    }

    /**
     * Null maps and null values are skipped; each header holds a single value, and a repeated name
     * replaces the earlier list instead of adding to it.
     */
    private static void putAll(Map<String, List<String>> headers, Map<String, String> add) {
        if (add == null) return;
        for (Map.Entry<String, String> e : add.entrySet()) {
            if (e.getValue() != null) headers.put(e.getKey(), new ArrayList<>(Collections.singletonList(e.getValue())));
        }
    }

    /**
     * Form encoding writes spaces as '+'. Example: {a:1, b:null, c:"x&y"} gives "a=1&c=x%26y",
     * with no empty pair for the null value.
     */
    private static String formEncode(Map<String, ?> params) throws IOException {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (e.getValue() == null) continue;
            if (out.length() > 0) out.append('&');
            out.append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return out.toString();
    }

    /**
     * Each non-null entry becomes one part after a "--boundary" line, and the body ends with
     * "--boundary--". A File part carries its file name and the octet-stream type and holds the
     * whole file read into memory; any other value is written as its String form in UTF-8.
     */
    private static RequestBody multipart(Map<String, ?> params) throws IOException {
        String boundary = "----" + UUID.randomUUID();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            Object value = e.getValue();
            if (value == null) continue;
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
            if (value instanceof File) {
                File file = (File) value;
                head += "; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream";
                out.write((head + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(Files.readAllBytes(file.toPath()));
            } else {
                out.write((head + "\r\n\r\n" + value).getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return new RequestBody("multipart/form-data; boundary=" + boundary, out.toByteArray());
    }

    /**
     * True only for a JSON object with a "code" member; non-JSON text, arrays and scalars give
     * false.
     */
    private static boolean isSdkReply(String body) {
        try {
            JsonElement json = JsonParser.parseString(body);
            return json.isJsonObject() && json.getAsJsonObject().has("code");
        } catch (JsonParseException | IllegalStateException e) {
            return false;
        }
    }

    /** The reply as the callback's ResponseBean type; a reply without the SDK's shape gives its HTTP code. */
    private static ResponseBean<?> parse(Response response, CallBack<?> target) {
        // The bean then carries the HTTP status as code and the raw body as msg.
        if (!isSdkReply(response.body)) {
            return failure(response.code, response.body);
        }
        try {
            // A null result or a JsonParseException falls through to the retry below.
            ResponseBean<?> bean = JsonConverter.jsonToObject(response.body, beanType(target));
            if (bean != null) return bean;
        } catch (JsonParseException e) {
            // data does not fit the declared type: keep code and msg
        }
        // Parsing again without data keeps code and msg when data does not fit the declared type,
        // for example an array where an object was declared.
        JsonObject json = JsonParser.parseString(response.body).getAsJsonObject();
        json.remove("data");
        return JsonConverter.jsonToObject(json.toString(), ResponseBean.class);
    }

    /** The T of the callback's CallBack<T> when it is a ResponseBean type, else a raw ResponseBean. */
    private static Type beanType(CallBack<?> target) {
        // Without a callback the reply is parsed as a raw ResponseBean.
        if (target == null) return ResponseBean.class;
        Class<?> type = target.getClass();
        // Climbs to the class that directly extends CallBack, whose generic superclass carries T.
        // An anonymous new CallBack<ResponseBean<Foo>>(){} stops at once; a named subclass of such
        // a class climbs one level.
        while (type != null && type.getSuperclass() != CallBack.class) {
            type = type.getSuperclass();
        }
        if (type != null && type.getGenericSuperclass() instanceof ParameterizedType) {
            Type t = ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
            Type raw = t instanceof ParameterizedType ? ((ParameterizedType) t).getRawType() : t;
            // Only ResponseBean, raw or parameterized such as ResponseBean<Foo>, is used;
            // CallBack<String> or a type variable falls back to a raw ResponseBean.
            if (raw == ResponseBean.class) return t;
        }
        return ResponseBean.class;
    }

    /**
     * The data field stays null.
     */
    private static ResponseBean<?> failure(int code, String msg) {
        ResponseBean<Object> bean = new ResponseBean<>();
        bean.setCode(code);
        bean.setMsg(msg);
        return bean;
    }

    /**
     * Posts through the main looper so callbacks can touch views. The raw CallBack passes the bean
     * as T unchecked; on the fallback paths it is a plain ResponseBean.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CallBack target, ResponseBean<?> bean, boolean success) {
        if (target == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (success) {
                target.onRequestSuccess(bean);
            } else {
                target.onRequestDefeat(bean);
            }
        });
    }

    /** Receives the reply; T is the ResponseBean type the data is parsed into. */
    public abstract static class CallBack<T> {
        /**
         * Runs on the main thread; empty by default so a subclass overrides only what it needs.
         */
        public void onRequestSuccess(T t) {
        }

        /**
         * Receives a non-200 SDK code, a non-2xx reply without the SDK shape, or TRANSPORT_FAILURE
         * with the exception text as msg.
         */
        public void onRequestDefeat(ResponseBean<?> data) {
        }
    }
}
