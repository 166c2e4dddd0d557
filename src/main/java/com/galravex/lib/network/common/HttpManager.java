package com.galravex.lib.network.common;

import android.text.TextUtils;

import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * 请求管理
 * Used once per request (ApiRequest or BaseRequest). baseUrl and the holders belong to each
 * instance, while headerInterceptor, retrofit and okHttpClient are static and shared.
 */
public final class HttpManager {

    /**
     * Shared by all requests. While null, createApi returns null and every send returns silently.
     */
    public static Retrofit retrofit;
    public static OkHttpClient okHttpClient;
    public static HeaderInterceptor headerInterceptor;
    /**
     * Read by the BaseRequest constructor only when a request supplies no base url.
     */
    public static String DEFAULT_BASE_URL;
    public String baseUrl;
    public final ResponseCallback callback;
    /**
     * Set by the BaseRequest constructor; while null, responses and failures are ignored.
     */
    public RequestHolder requestHolder;
    /**
     * Set by the ApiRequest constructor; ResponseCallback delivers to whichever holder is set.
     */
    public ApiRequestHolder holder;

    public HttpManager() {
        callback = new ResponseCallback(this);
    }

    /**
     * Builds a new API proxy on every call.
     */
    public static ApiService createApi() {
        if (retrofit == null) {
            return null;
        }
        return retrofit.create(ApiService.class);
    }



    /**
     * get无header请求
     *
     * @param url 请求url
     */
    public final void get(String url) {
        ApiService api = createApi();
        if (api == null || TextUtils.isEmpty(url)) {
            return;
        }
        // baseUrl and url are joined without a separator.
        api
                .get(baseUrl + url)
                .enqueue(callback);
    }

    /**
     * get有header请求
     *
     * @param url    请求url
     * @param header 需要添加的header
     */
    public final void get(String url, Map header) {
        ApiService api = createApi();
        if (api == null || TextUtils.isEmpty(url)) {
            return;
        }
        api
                .getWithHeaders(baseUrl + url, header)
                .enqueue(callback);
    }

    /**
     * 设置基础url
     *
     * @param baseUrl 基础url
     */
    public final void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public final void setRequestHolder(RequestHolder holder) {
        this.requestHolder = holder;
    }

    public final void setHolder(ApiRequestHolder holder) {
        this.holder = holder;
    }
}
