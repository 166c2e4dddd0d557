package com.galravex.lib.network.common;

import android.text.TextUtils;

import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Used once per ApiRequest. baseUrl and holder belong to each instance, while config, retrofit and
 * client are static and shared.
 */
public final class HttpManager {
    public String baseUrl;
    public ApiRequestHolder holder;
    public final ResponseCallback callback = new ResponseCallback(this);
    public static deal_dict_2 config;
    public static String defaultBaseUrl;
    public static Retrofit retrofit;
    public static OkHttpClient client;

    /**
     * Returns null until retrofit is assigned, and callers then send nothing.
     */
    public static ApiService createApi() {
        Retrofit currentRetrofit = retrofit;
        return null == currentRetrofit ? null : currentRetrofit.create(ApiService.class);
    }

    /**
     * The argument is a path appended to baseUrl with no separator. An empty path sends nothing.
     */
    public final void get(String modelId) {
        ApiService api = createApi();
        if (api != null) {
            if (!TextUtils.isEmpty(modelId)) {
                api.fetch(baseUrl + modelId).enqueue(this.callback);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public final void get(String modelId, Map headers) {
        ApiService api = createApi();
        if (api != null) {
            if (!TextUtils.isEmpty(modelId)) {
                api.send(baseUrl + modelId, headers).enqueue(this.callback);
            }
        }
    }

    public final void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public final void setHolder(ApiRequestHolder holder) {
        this.holder = holder;
    }

}
