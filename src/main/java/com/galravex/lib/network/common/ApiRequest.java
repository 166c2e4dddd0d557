/*
 * Provides a base for HTTP requests. A subclass supplies its path, base URL, method, headers and
 * encoding flag through overridable hooks, which the constructor reads once; the subclass then
 * calls one of the send methods. Each send method returns silently when the path is empty, and the
 * ApiService-based ones also return when HttpManager.createApi() yields null. Otherwise they build
 * a Retrofit call on ApiService against the manager's base URL plus the path, and enqueue it with
 * the manager's shared callback. Plain GETs without a query map go through the manager's own get
 * methods instead.
 */
package com.galravex.lib.network.common;

import android.text.TextUtils;

import com.galravex.deal.network.BaseHttpRequest;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class ApiRequest {

    /**
     * Copied from isNeedUrlEncode() at construction. Only the GET branch of sendRequestNew(Map,
     * String) reads it.
     */
    protected boolean isUrlEncode;

    protected boolean mIsCacheData = false;

    /**
     * Set to the current time in milliseconds by either sendRequestNew variant. The other send
     * methods leave it unchanged.
     */
    protected long mSendTime;

    /**
     * One manager per request instance. Every send method of this object uses its baseUrl and
     * callback.
     */
    protected final HttpManager mHttpManager = new HttpManager();

    /**
     * Holds the setBaseUrl() result, or HttpManager.DEFAULT_BASE_URL when that result is null or
     * empty.
     */
    protected String mBaseUrl;

    /**
     * Joined to the base URL with no separator added, so either the base URL must end in a slash
     * or the path must start with one.
     */
    protected final String mUrl;

    protected HttpType mType;

    /**
     * Null means no extra headers, and every send method then picks the header-less ApiService
     * overload.
     */
    protected final Map<String, String> mHeaders;

    // URL-encodes every string element in place, descending into nested maps and lists.
    @SuppressWarnings("unchecked")
    public static void urlEncode(List array) {
        // The loop is index-based so set(i) can replace the element. Nested collections are
        // encoded recursively, and other types such as numbers are left as they are. For example
        // "a b&c" becomes "a+b%26c", and if encoding throws, the element becomes an empty string.
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) instanceof Map) {
                urlEncode((Map) array.get(i));
            } else if (array.get(i) instanceof List) {
                urlEncode((List) array.get(i));
            } else if (array.get(i) instanceof String) {
                String text = (String) array.get(i);
                String encodeText = "";
                try {
                    encodeText = URLEncoder.encode(text, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                array.set(i, encodeText);
            }
        }
    }

    // URL-encodes every string value in place, descending into nested maps and lists.
    @SuppressWarnings("unchecked")
    public static void urlEncode(Map map) {
        // Follows the same rules as the list version: only String values change, for example "x/y"
        // becomes "x%2Fy", and a failed encoding stores an empty string.
        for (Object o : map.keySet()) {
            if (map.get(o) instanceof Map) {
                urlEncode((Map) map.get(o));
            } else if (map.get(o) instanceof List) {
                urlEncode((List) map.get(o));
            } else if (map.get(o) instanceof String) {
                String text = (String) map.get(o);
                String encodeText = "";
                try {
                    encodeText = URLEncoder.encode(text, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                map.put(o, encodeText);
            }
        }
    }

    /**
     * Called once from the constructor. The returned map becomes mHeaders, and null means no
     * headers.
     */
    public abstract Map addRequestHeaders();

    /**
     * Sends a DELETE with map as query parameters. Unlike sendRequestNew, it ignores mType and
     * does not set mSendTime.
     */
    public void sendDeleteRequestNew(Map<String, Object> map) {
        if (TextUtils.isEmpty(mUrl)) {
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

    /**
     * Builds the path as mUrl + "/" + modelId, so "users" and "42" give "users/42". The path goes
     * to the manager without the base URL prefix that the ApiService-based methods add.
     */
    public void sendGetRequest(String modelId) {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        String url = mUrl + "/" + modelId;
        if (mHeaders == null) {
            mHttpManager.get(url);
        } else {
            mHttpManager.get(url, mHeaders);
        }
    }

    public void sendGetRequestNew() {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        if (mHeaders == null) {
            mHttpManager.get(mUrl);
        } else {
            mHttpManager.get(mUrl, mHeaders);
        }
    }

    /**
     * Sends a GET with map as query parameters. isUrlEncode is not applied here, so a caller that
     * wants encoding must call urlEncode first.
     */
    public void sendGetRequestNew(Map<String, Object> map) {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        ApiService api = HttpManager.createApi();
        if (api == null) {
            return;
        }
        if (mHeaders == null) {
            api.get(mHttpManager.baseUrl + mUrl, map).enqueue(mHttpManager.callback);
        } else {
            api.get(mHttpManager.baseUrl + mUrl, map, mHeaders).enqueue(mHttpManager.callback);
        }
    }

    /**
     * Defaults to false. The constructor reads it once into isUrlEncode.
     */
    public boolean isNeedUrlEncode() {
        return false;
    }

    public abstract void onResponseDefeat(Throwable throwable);

    public abstract void onResponseSuccess(int code, String body, Map<String, List<String>> headers);

    public void sendPostFileRequest(Map<String, Object> postParams) {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        ApiService api = HttpManager.createApi();
        if (api == null) {
            return;
        }
        String url = mHttpManager.baseUrl + mUrl;
        HashMap<String, RequestBody> requestParts = new HashMap<>();
        // String values become text/plain parts and File values become octet-stream parts. Any
        // other value, including null, is skipped.
        for (Map.Entry<String, Object> entry : postParams.entrySet()) {
            if (entry.getValue() instanceof String) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"),
                        (String) entry.getValue());
                requestParts.put(entry.getKey(), requestBody);
                continue;
            }
            if (entry.getValue() instanceof File) {
                File file = (File) entry.getValue();
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                // Retrofit writes a part key into Content-Disposition as name="key". Embedding
                // "\"; filename=\"" in the key therefore yields name="avatar"; filename="a.png"
                // for key avatar and file a.png.
                requestParts.put(String.format("%s\"; filename=\"%s", entry.getKey(), file.getName()), requestBody);
            }
        }
        if (mHeaders == null) {
            api.postParts(url, requestParts).enqueue(mHttpManager.callback);
        } else {
            api.postParts(url, requestParts, mHeaders).enqueue(mHttpManager.callback);
        }
    }

    public void sendPostImageRequest(Map<String, Object> postParams) {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        ApiService api = HttpManager.createApi();
        if (api == null) {
            return;
        }
        String url = mHttpManager.baseUrl + mUrl;
        HashMap<String, RequestBody> requestParts = new HashMap<>();
        // Without headers, every non-File value is sent as text via String.valueOf, so null
        // becomes "null", and files go as image/jpeg named with the current millis plus ".jpg".
        // With headers, only String and File values are sent, and files go as image/png named with
        // the millis and no extension.
        if (mHeaders == null) {
            for (Map.Entry<String, Object> entry : postParams.entrySet()) {
                RequestBody requestBody;
                String key;
                if (entry.getValue() instanceof File) {
                    File file = (File) entry.getValue();
                    requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                    key = String.format("%s\"; filename=\"%s", entry.getKey(), System.currentTimeMillis() + ".jpg");
                } else {
                    requestBody = RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"),
                            String.valueOf(entry.getValue()));
                    key = entry.getKey();
                }
                requestParts.put(key, requestBody);
            }
            api.postParts(url, requestParts).enqueue(mHttpManager.callback);
        } else {
            for (Map.Entry<String, Object> entry : postParams.entrySet()) {
                RequestBody requestBody;
                String key;
                if (entry.getValue() instanceof String) {
                    requestBody = RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"),
                            (String) entry.getValue());
                    key = entry.getKey();
                } else {
                    if (!(entry.getValue() instanceof File)) {
                        continue;
                    }
                    File file = (File) entry.getValue();
                    requestBody = RequestBody.create(MediaType.parse("image/png"), file);
                    key = String.format("%s\"; filename=\"%s", entry.getKey(), System.currentTimeMillis());
                }
                requestParts.put(key, requestBody);
            }
            api.postParts(url, requestParts, mHeaders).enqueue(mHttpManager.callback);
        }
    }

    /**
     * json is sent verbatim as the application/json body, with no parsing here.
     */
    public void sendPostRequest(String json) {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        ApiService api = HttpManager.createApi();
        if (api == null) {
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
        if (mHeaders == null) {
            api.post(mHttpManager.baseUrl + mUrl, body).enqueue(mHttpManager.callback);
        } else {
            api.post(mHttpManager.baseUrl + mUrl, body, mHeaders).enqueue(mHttpManager.callback);
        }
    }

    /**
     * Sends a POST with no body.
     */
    public void sendPostRequestNew() {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        ApiService api = HttpManager.createApi();
        if (api == null) {
            return;
        }
        if (mHeaders == null) {
            api.post(mHttpManager.baseUrl + mUrl).enqueue(mHttpManager.callback);
        } else {
            api.post(mHttpManager.baseUrl + mUrl, mHeaders).enqueue(mHttpManager.callback);
        }
    }

    @SuppressWarnings("all")
    public void sendRequestNew() {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        // Stamped before the switch, so it is set even when createApi returns null and nothing is
        // sent.
        mSendTime = System.currentTimeMillis();
        // Cases follow the declaration order of HttpType's constants, so reordering them changes the
        // HTTP method. An ordinal with no case sends nothing.
        switch (mType.ordinal()) {
            case 0: { // GET
                if (mHeaders == null) {
                    mHttpManager.get(mUrl);
                } else {
                    mHttpManager.get(mUrl, mHeaders);
                }
                break;
            }
            case 1: { // POST
                ApiService api = HttpManager.createApi();
                if (api != null) {
                    if (mHeaders == null) {
                        api.post(mHttpManager.baseUrl + mUrl).enqueue(mHttpManager.callback);
                    } else {
                        api.post(mHttpManager.baseUrl + mUrl, mHeaders).enqueue(mHttpManager.callback);
                    }
                }
                break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void sendRequestNew(Map<String, Object> map, String json) {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        mSendTime = System.currentTimeMillis();
        // map is read only by the GET and DELETE cases, and json only by POST. mType must be
        // non-null because ordinal() is called on it.
        switch (mType.ordinal()) {
            case 0: { // GET
                // Encoding mutates the caller's map in place. Passing the same map twice therefore
                // encodes it twice, for example "a b" to "a+b" to "a%2Bb".
                if (isUrlEncode) {
                    urlEncode(map);
                }
                ApiService api = HttpManager.createApi();
                if (api != null) {
                    if (mHeaders == null) {
                        api.get(mHttpManager.baseUrl + mUrl, map).enqueue(mHttpManager.callback);
                    } else {
                        api.get(mHttpManager.baseUrl + mUrl, map, mHeaders).enqueue(mHttpManager.callback);
                    }
                }
                break;
            }
            case 1: { // POST
                ApiService api = HttpManager.createApi();
                if (api != null) {
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
                    if (mHeaders == null) {
                        api.post(mHttpManager.baseUrl + mUrl, body).enqueue(mHttpManager.callback);
                    } else {
                        api.post(mHttpManager.baseUrl + mUrl, body, mHeaders).enqueue(mHttpManager.callback);
                    }
                }
                break;
            }
            case 2: { // DELETE
                ApiService api = HttpManager.createApi();
                if (api != null) {
                    if (mHeaders == null) {
                        api.delete(mHttpManager.baseUrl + mUrl, map).enqueue(mHttpManager.callback);
                    } else {
                        api.delete(mHttpManager.baseUrl + mUrl, map, mHeaders).enqueue(mHttpManager.callback);
                    }
                }
                break;
            }
        }
    }

    /**
     * Return null or empty to fall back to HttpManager.DEFAULT_BASE_URL as it stands at
     * construction.
     */
    public String setBaseUrl() {
        return null;
    }

    /**
     * Called once from the constructor. A null or empty result makes every send method return
     * without sending.
     */
    public abstract String setUrl();

    /**
     * Defaults to GET. sendRequestNew handles GET and POST, and its two-argument form also handles
     * DELETE.
     */
    public HttpType setType() {
        return HttpType.GET;
    }

    public ApiRequest() {
        // The cast requires every concrete subclass to be a BaseHttpRequest; otherwise
        // construction throws ClassCastException.
        this.mHttpManager.setHolder(new ApiRequestHolder((BaseHttpRequest) this));
        // These hooks run before subclass field initializers, so their overrides must not depend
        // on subclass instance fields.
        this.mBaseUrl = this.setBaseUrl();
        this.mUrl = this.setUrl();
        this.mType = this.setType();
        this.mHeaders = this.addRequestHeaders();
        this.isUrlEncode = this.isNeedUrlEncode();
        // The fallback is resolved before the manager's base URL is set. Later changes to
        // DEFAULT_BASE_URL leave existing instances unchanged.
        if (TextUtils.isEmpty(this.mBaseUrl)) {
            this.mBaseUrl = HttpManager.DEFAULT_BASE_URL;
        }
        this.mHttpManager.setBaseUrl(this.mBaseUrl);
    }

}
