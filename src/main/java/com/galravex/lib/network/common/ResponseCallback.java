/*
 * Receives Retrofit outcomes for a single HttpManager and forwards them to the manager's two
 * holders, holder and requestHolder. Each holder is checked on its own, so when both are set, both
 * are notified, holder first. For a response, the body is read for status 200 and the error body
 * for any other status. mIsCacheData is cleared before the request's callback runs.
 */
package com.galravex.lib.network.common;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 基础回调
 * Every HTTP response, 4xx and 5xx included, goes to onResponseSuccess. onResponseDefeat receives
 * only failures where no response arrived.
 */
public final class ResponseCallback implements Callback {

    public final HttpManager httpManager;

    public ResponseCallback(HttpManager httpManager) {
        this.httpManager = httpManager;
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        // The holder fields are read when the callback fires, so a holder set after enqueue still
        // receives the result.
        ApiRequestHolder holder = this.httpManager.holder;
        if (holder != null) {
            holder.request.onResponseDefeat(t);
        }
        //判空
        if (httpManager.requestHolder != null) {
            //获取request实例
            final BaseRequest request = httpManager.requestHolder.request;
            //回调请求失败
            request.onResponseDefeat(t);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        //获取response中header数据
        // OkHttp lower-cases the header names in this map.
        Map<String, List<String>> headers = response.headers().toMultimap();
        if (this.httpManager.holder != null) {
            // The body stays null when it is missing or cannot be read.
            String body = null;
            // Only exactly 200 reads the body. Any other code, 201 or 204 included, reads
            // errorBody, which Retrofit sets only for unsuccessful responses, so those responses
            // arrive with a null body.
            if (response.code() == 200) {
                if (response.body() != null) {
                    try {
                        // string() reads the whole body and closes it; a read failure is
                        // swallowed, and body stays null.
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

            ApiRequestHolder holder = this.httpManager.holder;
            // The flag is cleared so the request treats this result as live data, not cached data.
            holder.request.mIsCacheData = false;
            holder.request.onResponseSuccess(response.code(), body, headers);
        }
        //判空
        if (httpManager.requestHolder != null) {
            //获取请求实例
            final BaseRequest request;
            String data = null;
            //状态码为200时解析body，否则解析errorBody
            switch (response.code()) {
                case 200:
                    if (response.body() != null) {
                        //解析body
                        try {
                            data = ((ResponseBody) response.body()).string();
                        } catch (Exception ignored) {
                        }
                        // The local request is final and is assigned exactly once on each path
                        // through the switch.
                        request = httpManager.requestHolder.request;
                    } else {
                        //未获取到response
                        request = httpManager.requestHolder.request;
                        //不加载缓存
                        request.mIsCacheData = false;
                        //返回空
                        request.onResponseSuccess(response.code(), null, headers);
                        return;
                    }
                    break;
                default:
                    if (response.errorBody() != null) {
                        //解析errBody
                        try {
                            data = response.errorBody().string();
                        } catch (Exception ignored) {
                        }
                    } else {
                        //未获取到response
                        request = httpManager.requestHolder.request;
                        //不加载缓存
                        request.mIsCacheData = false;
                        //返回空
                        request.onResponseSuccess(response.code(), null, headers);
                        return;
                    }
                    request = httpManager.requestHolder.request;
                    break;
            }
            //不加载缓存
            request.mIsCacheData = false;
            //回调请求成功
            request.onResponseSuccess(response.code(), data, headers);
        }
    }

}
