/*
 * Base for one HTTP request. The constructor creates a private HttpManager, registers this object
 * as its RequestHolder so the shared callback reports back to onResponseSuccess or
 * onResponseDefeat, and then reads the base URL, path, type, headers and encoding flag from
 * overridable hooks. Every send method returns silently when the path is empty. Most of them take
 * an ApiService from the shared Retrofit instance and return silently if none is built, choose the
 * overload with or without headers, and enqueue with the manager's callback. The full address is
 * always baseUrl concatenated with mUrl, with no separator added.
 */
package com.galravex.lib.network.common;

import android.text.TextUtils;

import com.galravex.campaign.network.BaseHttpRequest;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 基础请求类
 */
public abstract class BaseRequest {
    /**
     * 基础url，为空时使用HttpManager.DEFAULT_BASE_URL
     */
    protected String mBaseUrl;
    /**
     * 子url
     */
    protected final String mUrl;
    /**
     * 请求类型
     */
    protected HttpType mType;
    /**
     * 网络管理类
     */
    protected final HttpManager mHttpManager;
    /**
     * 需要添加的请求头
     */
    protected final Map<String, String> mHeaders;
    /**
     * 是否需要url编码
     */
    protected boolean isUrlEncode;
    /**
     * 是否解析缓存的数据
     */
    protected boolean mIsCacheData = false;
    /**
     * 记录发送时间
     */
    protected long mSendTime;

    /**
     * map深度编码
     *
     * @param map map
     */
    @SuppressWarnings("unchecked")
    public static void encodeValues(Map map) {
        // Walks the map recursively and URL-encodes every String value in place, including values
        // nested in maps or lists; other value types are left alone.
        Set<String> keys = map.keySet();
        // Each key is cast to String, so a map with other key types throws ClassCastException.
        // Replacing the value of an existing key does not change the key set, so this iteration
        // keeps going.
        for (String key : keys) {
            if (map.get(key) instanceof Map) {
                Map value = (Map) map.get(key);
                encodeValues(value);
            } else if (map.get(key) instanceof List) {
                List value = (List) map.get(key);
                encodeValues(value);
            } else if (map.get(key) instanceof String) {
                String value = (String) map.get(key);
                try {
                    // URLEncoder turns "a b&c" into "a+b%26c".
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    // If encoding fails, the value is replaced with an empty string.
                    value = "";
                }
                map.put(key, value);
            }
        }
    }

    /**
     * list深度编码
     *
     * @param list list
     */
    @SuppressWarnings("unchecked")
    public static void encodeValues(List list) {
        // Works by index and writes back with set, so the list must allow set; an unmodifiable
        // list throws UnsupportedOperationException.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof Map) {
                Map value = (Map) list.get(i);
                encodeValues(value);
            } else if (list.get(i) instanceof List) {
                List value = (List) list.get(i);
                encodeValues(value);
            } else if (list.get(i) instanceof String) {
                String value = (String) list.get(i);
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    value = "";
                }
                list.set(i, value);
            }
        }
    }

    public BaseRequest() {
        // The manager is created and bound to this request before any hook runs, so the callback
        // target exists as soon as sending is possible. The cast throws ClassCastException if the
        // subclass is not a BaseHttpRequest.
        mHttpManager = new HttpManager();
        mHttpManager.setRequestHolder(new RequestHolder((BaseHttpRequest) this));
        //基础url
        mBaseUrl = setBaseUrl();
        //子url
        mUrl = setUrl();
        //请求类型
        mType = setType();
        //是否增加请求头
        mHeaders = addRequestHeaders();
        //是否需要url编码
        isUrlEncode = isNeedUrlEncode();
        // The fallback is applied only after setBaseUrl has run; then the chosen value is handed
        // to the manager, which all send methods use as mHttpManager.baseUrl.
        if (TextUtils.isEmpty(mBaseUrl)) {
            mBaseUrl = HttpManager.DEFAULT_BASE_URL;
        }
        mHttpManager.setBaseUrl(mBaseUrl);
    }

    /**
     * Called once in the constructor; a null result makes every send method use its no-header
     * overload for the life of this request.
     */
    public abstract Map addRequestHeaders();

    /**
     * 是否需要url编码
     *
     * @return boolean
     */
    public boolean isNeedUrlEncode() {
        // Consulted only by the GET branch of sendRequestNew(Map, String).
        return false;
    }

    /**
     * ResponseCallback calls this for every HTTP status. json is the body for 200, otherwise the
     * error body, and may be null.
     */
    public abstract void onResponseSuccess(int code, String json, Map<String, List<String>> headers);

    /**
     * Called only when the call fails without any HTTP response.
     */
    public abstract void onResponseDefeat(Throwable e);

    /**
     * The path appended to the base URL; an empty result makes every send method return without
     * sending.
     */
    public abstract String setUrl();

    /**
     * 设置基础url
     *
     * @return string
     */
    public String setBaseUrl() {
        // Returning null or empty selects HttpManager.DEFAULT_BASE_URL.
        return null;
    }

    /**
     * 设置类型，默认GET请求
     *
     * @return Type
     */
    public HttpType setType() {
        // sendRequestNew dispatches on this value's ordinal, so the order of the HttpType
        // constants decides which branch runs.
        return HttpType.GET;
    }

    public void sendGetRequest(String params) {
        //判空
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        // Example: path user and params 42 give user/42; HttpManager.get then prepends the base
        // URL.
        String url = mUrl + "/" + params;
        //根据添加header
        if (mHeaders == null) {
            // HttpManager.get itself returns without sending when no Retrofit instance is built.
            mHttpManager.get(url);
        } else {
            mHttpManager.get(url, mHeaders);
        }
    }

    /**
     * get请求，无参数
     */
    public void sendGetRequestNew() {
        if (TextUtils.isEmpty(mUrl)){
            return;
        }
        if (mHeaders == null){
            mHttpManager.get(mUrl);
        }else {
            mHttpManager.get(mUrl, mHeaders);
        }
    }

    /**
     * get请求
     */
    public void sendGetRequestNew(Map<String, Object> map) {
        if (TextUtils.isEmpty(mUrl)){
            return;
        }
        // createApi returns null until the shared Retrofit is set; the request is then dropped
        // without either callback firing.
        ApiService api = HttpManager.createApi();
        if (api == null) {
            return;
        }
        if (mHeaders == null){
            // The map is passed through unencoded; only sendRequestNew(Map, String) applies
            // isUrlEncode.
            api.get(mHttpManager.baseUrl + mUrl, map).enqueue(mHttpManager.callback);
        }else {
            api.get(mHttpManager.baseUrl + mUrl, map, mHeaders).enqueue(mHttpManager.callback);
        }
    }

    /**
     * post上传图片
     *
     * @param map map值
     */
    public void sendPostImageRequest(Map<String, Object> map) {
        //判空
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        ApiService api = HttpManager.createApi();
        if (api == null) {
            return;
        }
        //创建map
        HashMap<String, RequestBody> bodyMap = new HashMap<>();
        //根据addHeaders添加
        if (mHeaders == null) {
            //遍历map拼接bodyMap
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Without headers, a File becomes an image/jpeg part, and every other value, null
                // included, is sent as text through String.valueOf.
                if (entry.getValue() instanceof File) {
                    //文件
                    final File file = (File) entry.getValue();
                    RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), file);
                    // The part key embeds a filename. For key avatar at 123 ms, it reads avatar";
                    // filename="123.jpg, so the current time in milliseconds gives each upload a
                    // unique name.
                    bodyMap.put(String.format("%s\"; filename=\"%s", entry.getKey(), System.currentTimeMillis() + ".jpg"), body);
                } else {
                    //纯字符
                    RequestBody requestBody =
                            RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"), String.valueOf(entry.getValue()));
                    bodyMap.put(entry.getKey(), requestBody);
                }
            }
            api.postParts(mHttpManager.baseUrl + mUrl, bodyMap).enqueue(mHttpManager.callback);
        } else {
            //遍历map拼接bodyMap，只处理字符和文件
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // With headers, only String and File values are kept, and any other type is
                // dropped from the body.
                if (entry.getValue() instanceof String) {
                    //纯字符
                    RequestBody requestBody =
                            RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"), (String) entry.getValue());
                    bodyMap.put(entry.getKey(), requestBody);
                } else if (entry.getValue() instanceof File) {
                    File file = (File) entry.getValue();
                    // In this branch, files go as image/png, and the filename is the millisecond
                    // time with no extension.
                    RequestBody body = RequestBody.create(MediaType.parse("image/png"), file);
                    bodyMap.put(String.format("%s\"; filename=\"%s", entry.getKey(), System.currentTimeMillis()), body);
                }
            }
            api.postParts(mHttpManager.baseUrl + mUrl, bodyMap, mHeaders).enqueue(mHttpManager.callback);
        }
    }

    /**
     * post上传文件
     *
     * @param map map值
     */
    public void sendPostFileRequest(Map<String, Object> map) {
        //判空
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        ApiService api = HttpManager.createApi();
        if (api == null) {
            return;
        }
        //创建map
        HashMap<String, RequestBody> bodyMap = new HashMap<>();
        //遍历map拼接bodyMap
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Values that are neither String nor File are skipped.
            if (entry.getValue() instanceof String) {
                //纯字符
                RequestBody requestBody =
                        RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"), (String) entry.getValue());
                bodyMap.put(entry.getKey(), requestBody);
            } else if (entry.getValue() instanceof File) {
                //文件
                final File file = (File) entry.getValue();
                RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                // Unlike the image upload, the file's own name is used as the filename, with the
                // generic binary media type.
                bodyMap.put(String.format("%s\"; filename=\"%s", entry.getKey(), file.getName()), body);
            }
        }
        //根据addHeaders添加
        if (mHeaders == null) {
            api.postParts(mHttpManager.baseUrl + mUrl, bodyMap).enqueue(mHttpManager.callback);
        } else {
            api.postParts(mHttpManager.baseUrl + mUrl, bodyMap, mHeaders).enqueue(mHttpManager.callback);
        }
    }

    /**
     * post请求json参数
     *
     * @param json JSON
     */
    public void sendPostRequest(String json) {
        //判空
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        ApiService api = HttpManager.createApi();
        if (api == null) {
            return;
        }
        // The JSON text is sent as-is; the map-based encoding does not apply here.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
        //根据addHeaders添加
        if (mHeaders == null) {
            api.post(mHttpManager.baseUrl + mUrl, body).enqueue(mHttpManager.callback);
        } else {
            api.post(mHttpManager.baseUrl + mUrl, body, mHeaders).enqueue(mHttpManager.callback);
        }
    }

    public void sendPostRequestNew(){
        if (TextUtils.isEmpty(mUrl)){
            return;
        }
        ApiService api = HttpManager.createApi();
        if (api == null) {
            return;
        }
        //根据addHeaders添加
        if (mHeaders == null){
            // Posts to the endpoint without a body.
            api.post(mHttpManager.baseUrl + mUrl).enqueue(mHttpManager.callback);
        }else {
            api.post(mHttpManager.baseUrl + mUrl, mHeaders).enqueue(mHttpManager.callback);
        }
    }

    public void sendRequestNew(Map<String, Object> map, String json) {
        //判空
        if (TextUtils.isEmpty(mUrl)) {
            // mSendTime is recorded only after this check, but before knowing whether an
            // ApiService exists, so it is stamped even when nothing is sent.
            return;
        }
        //记录发送时间
        mSendTime = System.currentTimeMillis();
        ApiService api;
        //根据请求类型的序号和添加header发送对应的请求
        switch (mType.ordinal()) {
            // The GET branch sends the map as query parameters and, if isUrlEncode is true, first
            // encodes it in place, changing the caller's map even if no ApiService is available.
            case 0:
                //编码
                if (isUrlEncode) {
                    encodeValues(map);
                }
                api = HttpManager.createApi();
                if (api == null) {
                    break;
                }
                if (mHeaders == null) {
                    api.get(mHttpManager.baseUrl + mUrl, map).enqueue(mHttpManager.callback);
                } else {
                    api.get(mHttpManager.baseUrl + mUrl, map, mHeaders).enqueue(mHttpManager.callback);
                }
                break;
            // This branch sends the JSON as the body and ignores the map.
            case 1:
                api = HttpManager.createApi();
                if (api == null) {
                    break;
                }
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
                if (mHeaders == null) {
                    api.post(mHttpManager.baseUrl + mUrl, body).enqueue(mHttpManager.callback);
                } else {
                    api.post(mHttpManager.baseUrl + mUrl, body, mHeaders).enqueue(mHttpManager.callback);
                }
                break;
            // This branch passes the map to delete; any other ordinal sends nothing.
            case 2:
                api = HttpManager.createApi();
                if (api == null) {
                    break;
                }
                if (mHeaders == null) {
                    api.delete(mHttpManager.baseUrl + mUrl, map).enqueue(mHttpManager.callback);
                } else {
                    api.delete(mHttpManager.baseUrl + mUrl, map, mHeaders).enqueue(mHttpManager.callback);
                }
                break;
            default:
        }
    }

    public void sendRequestNew() {
        //判空
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        //记录发送时间
        mSendTime = System.currentTimeMillis();
        //根据请求类型的序号和添加header发送对应的请求
        switch (mType.ordinal()) {
            // GET without parameters goes through HttpManager.get, which prepends the base URL
            // itself.
            case 0:
                if (mHeaders == null) {
                    mHttpManager.get(mUrl);
                } else {
                    mHttpManager.get(mUrl, mHeaders);
                }
                break;
            // POST without a body; any other ordinal, including the one used for delete in the
            // overload above, sends nothing.
            case 1:
                ApiService api = HttpManager.createApi();
                if (api == null) {
                    break;
                }
                if (mHeaders == null) {
                    api.post(mHttpManager.baseUrl + mUrl).enqueue(mHttpManager.callback);
                } else {
                    api.post(mHttpManager.baseUrl + mUrl, mHeaders).enqueue(mHttpManager.callback);
                }
                break;
            default:
        }
    }

    /**
     * Sends a delete without stamping mSendTime, unlike sendRequestNew.
     */
    public void sendDeleteRequestNew(Map<String, Object> map){
        if (TextUtils.isEmpty(mUrl)){
            return;
        }
        ApiService api = HttpManager.createApi();
        if (api == null) {
            return;
        }
        if (mHeaders == null) {
            api.delete(mHttpManager.baseUrl + mUrl, map).enqueue(mHttpManager.callback);
        } else {
            api.delete(mHttpManager.baseUrl + mUrl, map, mHeaders).enqueue(mHttpManager.callback);
        }
    }
}
