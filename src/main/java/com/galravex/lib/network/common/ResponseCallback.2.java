package com.galravex.lib.network.common;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every HTTP response, 4xx and 5xx included, goes to onResponseSuccess. onResponseDefeat receives
 * only failures where no response arrived.
 */
public final class ResponseCallback implements Callback {

    public final HttpManager manager;

    public ResponseCallback(HttpManager manger) {
        this.manager = manger;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onResponse(Call call, Response response) {
        // OkHttp lower-cases the header names in this map.
        Map<String, List<String>> headers = response.headers().toMultimap();
        if (this.manager.holder != null) {
            // The body stays null when it is missing or cannot be read.
            String body = null;
            // Only code 200 reads body(). Other 2xx codes have no errorBody, so their body arrives
            // null.
            if (response.code() == 200) {
                if (response.body() != null) {
                    try {
                        // string() consumes the body, so it can be read only once.
                        body = ((ResponseBody) response.body()).string();
                    } catch (Exception e) {
                    }
                }
            } else if (response.errorBody() != null) {
                try {
                    body = response.errorBody().string();
                } catch (Exception e) {
                }
            }

            ApiRequestHolder holder = this.manager.holder;
            holder.request.mIsCacheData = false;
            holder.request.onResponseSuccess(response.code(), body, headers);
        }
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        ApiRequestHolder holder = this.manager.holder;
        if (holder != null) {
            holder.request.onResponseDefeat(t);
        }

    }
}
