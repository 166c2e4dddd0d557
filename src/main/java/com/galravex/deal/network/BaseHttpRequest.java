/*
 * Base for typed API requests. A subclass supplies the response type, a send method fixes the HTTP
 * method, and addParams trims the parameters and signs them into an authorization header before
 * the inherited machinery sends the request. onResponseSuccess and onResponseDefeat combine the
 * HTTP status, the JSON body and the body's own code into one call to onRequestSuccess or
 * onRequestDefeat on the registered Callback. The parameters last sent are kept in
 * mSavedRequestParams, so resendRequest can repeat the call with the same HTTP method.
 */
package com.galravex.deal.network;

import android.net.Uri;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.galravex.deal.TradeHubConstant;
import com.galravex.deal.json.JsonUtils;
import com.galravex.deal.network.bean.DataDesc;
import com.galravex.deal.network.bean.ResponseBean;
import com.galravex.deal.utils.MapSortUtil;
import com.galravex.deal.utils.StringUtils;
import com.galravex.lib.network.common.ApiRequest;
import com.galravex.lib.network.common.HttpManager;
import com.galravex.lib.network.common.HttpType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基础网络请求类
 */
public abstract class BaseHttpRequest<T> extends ApiRequest {
    /**
     * Messages placed in ResponseBean objects built locally when no usable body arrives.
     * DATA_EXCEPTION is used for unreadable 200 responses, and REQUEST_DEFEAT for transport
     * failures and non-200 responses.
     */
    protected static final String DATA_EXCEPTION = "数据异常";
    protected static final String REQUEST_DEFEAT = "请求失败";
    protected static final String NETWORK_ERROR = "未连接网络";
    protected String mCacheKey;
    private DataDesc mCachedDataDesc;
    /**
     * Read together with isLocalCachedResponse in onResponseSuccess to decide whether a response
     * flagged as latest data reaches the callback.
     */
    private boolean mCacheEnabled;
    private boolean isLocalCachedResponse;
    private boolean mIgnoreUseCache;
    private boolean mCloseShowSpecialErrorCodeHint;
    /**
     * Fixed at construction from setIsParse(); when false, a successful JSON body reaches the
     * callback as the raw string.
     */
    private final boolean mIsParse;

    /**
     * TypeReference
     */
    private final TypeReference mTypeReference = setTypeReference();
    protected Callback mCallback;
    /**
     * Holds either the signed parameter Map returned by addParams or the plain URL String from
     * sendGetRequest(String). resendRequest chooses its path by which of the two it finds.
     */
    private Object mSavedRequestParams;
    /**
     * Handed to the callback through setSaveParams before each outcome is reported, so the
     * callback can read these values alongside the response.
     */
    private Map<String, Object> mSaveParams;

    /**
     * setTypeReference() (through the field initializer), setIsParse() and
     * isCloseSpecialErrorCodeHint() all run during this constructor. Their overrides therefore
     * execute before the subclass's own fields are initialized and must not rely on them.
     */
    public BaseHttpRequest() {
        super();
        mIsParse = setIsParse();
        mCloseShowSpecialErrorCodeHint = isCloseSpecialErrorCodeHint();
    }

    /**
     * 自定义返回数据
     *
     * @return 是否格式化
     */
    public boolean setIsParse() {
        return true;
    }

    public static String buildUrlWithParams(String baseUrl, Map<String, Object> queryParams) {
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();

        for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }

        return builder.build().toString();
    }

    /**
     * 设置回调
     *
     * @param callback callback
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public Callback getCallback() {
        return mCallback;
    }

    /**
     * 添加特殊参数
     *
     * @param saveParams 特殊参数的key-value对
     */
    public void setSaveParams(Map<String, Object> saveParams) {
        mSaveParams = saveParams;
    }


    /**
     * The returned type decides how onResponseSuccess parses the body. A successfully parsed
     * result is cast to ResponseBean there.
     */
    public abstract TypeReference setTypeReference();

    @Override
    public Map<String, String> addRequestHeaders() {
        return new HashMap<>();
    }

    private void createStr(StringBuilder stringBuilder, Object str) {
        stringBuilder.append(str).append("\n");
    }

    private void createBoxAuthStr(StringBuilder stringBuilder, String key, String value) {
        stringBuilder.append(key).append("=").append(value).append(";");
    }

    /**
     * Trims String values in place, so the caller's map changes too. It then builds the signature
     * and stores the header in mHeaders, and returns the same map, or a new empty map for null.
     * mType must already be set, which each send method does first.
     */
    public Map<String, Object> addParams(Map<String, Object> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        //trim
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getValue() instanceof String) {
                map.put(entry.getKey(), ((String) entry.getValue()).trim());
            }
        }

        final String nonce = StringUtils.getRandomString(32);
        final long timestamp = System.currentTimeMillis();
        Map<String, Object> sortMap = MapSortUtil.sortMapNew(map);
        for (Map.Entry<String, Object> entry : sortMap.entrySet()) {
            if (entry.getValue() instanceof List || entry.getValue() instanceof Map<?, ?>) {
                String json = JsonUtils.objectToJson(entry.getValue());
            } else {
                String s = String.valueOf(entry.getValue());
            }
        }

        // build sign --------------------------
        StringBuilder stringBuilder = new StringBuilder();
        // Each part is written followed by a newline, giving nine lines: method, URL, timestamp,
        // 32-character nonce, game ID, user ID, a fixed client tag, body JSON and encryption key.
        // A POST puts mUrl alone on the URL line, while a GET appends the query string there and
        // leaves the body line empty.
        createStr(stringBuilder, mType.toString());
        // For GET, the query string follows map's own iteration order, not the sorted copy
        // sortMap.
        createStr(stringBuilder, mType.toString().equals("GET") ? buildUrlWithParams(mUrl, map) : mUrl);
        createStr(stringBuilder, timestamp);
        createStr(stringBuilder, nonce);
        createStr(stringBuilder, TradeHubConstant.INSTANCE.getGAME_ID());
        createStr(stringBuilder, TradeHubConstant.INSTANCE.getUSER_ID());
        createStr(stringBuilder, "BoxGameSdk-ANDROID/1.0.0");
        // The body JSON comes from the same mapper that sendRequest uses to serialize the
        // parameters it sends.
        createStr(stringBuilder, mType.toString().equals("GET") ? "" : JsonUtils.objectToJson(map));
        createStr(stringBuilder, TradeHubConstant.INSTANCE.getENCRYPTION_KEY());
        // Any backslash-escaped slash is turned into a plain slash before the MD5 hash is taken.
        String sign = MD5Util.md5(stringBuilder.toString().replace("\\/", "/"));
        // build header --------------------------
        StringBuilder boxAuthBuilder = new StringBuilder();
        // The value reads BOXGAME-MD5 GAME=g;USER=u;NONCE=n;TIMESTAMP=t;SIGNATURE=s; and carries
        // the same nonce and timestamp that went into the signature.
        boxAuthBuilder.append("BOXGAME-MD5 ");
        createBoxAuthStr(boxAuthBuilder, "GAME", TradeHubConstant.INSTANCE.getGAME_ID());
        createBoxAuthStr(boxAuthBuilder, "USER", TradeHubConstant.INSTANCE.getUSER_ID());
        createBoxAuthStr(boxAuthBuilder, "NONCE", nonce);
        createBoxAuthStr(boxAuthBuilder, "TIMESTAMP", String.valueOf(timestamp));
        createBoxAuthStr(boxAuthBuilder, "SIGNATURE", sign);
        HashMap<String, String> boxAuth = new HashMap<>();
        boxAuth.put("X-BOX-AUTHORIZATION", boxAuthBuilder.toString());
        mHeaders.putAll(boxAuth);
        return map;
    }


    private void isInitFinish() {

    }

    /**
     * The method is set before sendRequest because addParams reads mType to choose the URL and
     * body lines of the signature.
     */
    public void sendGetRequest() {
        mType = HttpType.GET;
        sendRequest();
    }

    public void sendPostRequest() {
        mType = HttpType.POST;
        sendRequest();
    }


    public void sendRequest() {
        isInitFinish();
        // Even with no parameters the request is signed: addParams(null) returns an empty map and
        // sets the authorization header.
        mSavedRequestParams = addParams(null);
        sendRequestNew((Map<String, Object>) mSavedRequestParams, JsonUtils.objectToJson(mSavedRequestParams));
    }

    @Override
    public void sendGetRequest(String url) {
        mType = HttpType.GET;
        // Saving the URL string tells resendRequest to repeat this exact GET through the same
        // inherited call.
        mSavedRequestParams = url;
        isInitFinish();
        super.sendGetRequest(url);
    }

    public void sendPostRequest(Map<String, Object> params) {
        mType = HttpType.POST;
        sendRequest(params);
    }

    public void sendRequest(Map<String, Object> params) {
        isInitFinish();
        mSavedRequestParams = addParams(params);
        sendRequestNew((Map<String, Object>) mSavedRequestParams, JsonUtils.objectToJson(mSavedRequestParams));
    }

    /**
     * 按请求类型使用上次保存的参数重新发送请求
     */
    public void resendRequest() {
        // The base URL is recomputed and copied into the HTTP manager before sending, so a changed
        // setBaseUrl() result takes effect on the retry.
        String baseUrl = setBaseUrl();
        // An empty or null result from setBaseUrl() falls back to HttpManager.DEFAULT_BASE_URL.
        mBaseUrl = TextUtils.isEmpty(baseUrl) ? HttpManager.DEFAULT_BASE_URL : baseUrl;
        mHttpManager.baseUrl = mBaseUrl;
        // 0: GET, 1: POST, 2: DELETE
        int ordinal = mType.ordinal();
        if (ordinal == 0) {
            // With nothing saved, the GET is signed afresh. A saved Map is sent as it is, and no
            // new nonce or timestamp is built here.
            if (mSavedRequestParams == null) {
                sendGetRequestNew(addParams(null));
            } else if (mSavedRequestParams instanceof String) {
                super.sendGetRequest((String) mSavedRequestParams);
            } else if (mSavedRequestParams instanceof Map) {
                sendGetRequestNew((Map<String, Object>) mSavedRequestParams);
            }
        } else if (ordinal == 1) {
            // A null saved value is replaced by a freshly signed empty map, and the chosen params
            // are sent as a JSON string.
            Object params = mSavedRequestParams == null ? addParams(null) : mSavedRequestParams;
            sendPostRequest(JsonUtils.objectToJson(params));
        } else if (ordinal == 2) {
            // DELETE is repeated only when a Map was saved; otherwise nothing is sent.
            if (mSavedRequestParams instanceof Map) {
                sendDeleteRequestNew((Map<String, Object>) mSavedRequestParams);
            }
        }
    }

    /**
     * params is not used, so every parameter set for one endpoint maps to the same name: the full
     * API URL.
     */
    public String getUniqueCacheName(Map<String, Object> params) {
        return getApiUrl();
    }

    /**
     * 返回完整url
     *
     * @return 完整url
     */
    public String getApiUrl() {
        return mBaseUrl + mUrl;
    }

    /**
     * 处理特殊错误
     *
     * @param code    失败code
     * @param message 失败信息
     */
    public void errorHandle(int code, String message) {

    }

    /**
     * 是否关闭特殊错误码处理
     *
     * @return true 关闭 false 不关闭
     */
    public boolean isCloseSpecialErrorCodeHint() {
        return false;
    }


    private void reportException(String funName, String url, String requestUrl, String e) {
    }


    /**
     * request failure
     *
     * @param e
     */
    @Override
    public void onResponseDefeat(Throwable e) {
        // Transport failures skip body parsing entirely; the callback gets a locally built bean
        // with code -1 and the request URL.
        if (mCallback != null) {
            mCallback.setSaveParams(mSaveParams);
            ResponseBean<T> defeatBean = new ResponseBean<>();
            defeatBean.setCode(-1);
            defeatBean.setMsg(REQUEST_DEFEAT);
            defeatBean.setRequestUrl(getApiUrl());
            mCallback.onRequestDefeat(defeatBean);
        }
    }

    private boolean isCode3XX(int code) {
        String codeText = String.valueOf(code);
        if (codeText.startsWith("3")) {
            return true;
        }
        return false;
    }

    /**
     * Same test as JsonUtils.isJsonStr: only the first and last characters are checked.
     */
    private boolean isJsonStr(String anyStr) {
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
     * @param responseJson 服务器回参
     * @param headers      响应头
     */
    @Override
    public void onResponseSuccess(int code, String responseJson, Map<String, List<String>> headers) {
        // The saved params are attached before any branch, so every outcome below carries them.
        if (mCallback != null) {
            mCallback.setSaveParams(mSaveParams);
        }
        // code is the HTTP status. In the parsing paths, the body's own code field must also be
        // 200 for onRequestSuccess to be called.
        if (code==200) {

            if (isJsonStr(responseJson)) {
                if (mIsParse) {
                  // 自定义解析返回json
                    if (mTypeReference != null) {
                        // A null result means an empty or unparsable body, and control falls
                        // through to the defeat handling below.
                        T t = JsonUtils.jsonToObject(responseJson, mTypeReference);
                        if (t != null) {
                            ResponseBean<T> responseBean = (ResponseBean<T>) t;
                            int responseCode = responseBean.getCode();
                            responseBean.setRequestUrl(getApiUrl());
                            responseBean.setCacheEnabled(mIsCacheData);

                            if (responseCode == 200) {
                                // 使用服务器建议的缓存策略对本地缓存数据进行处理
                                DataDesc dataDesc = responseBean.getDataDesc();
                                // Example: with caching on and a network response whose DataDesc
                                // reports latest data, ignoreCallback becomes true and the method
                                // returns without any callback. With caching off, the same flag
                                // has no effect and onRequestSuccess is called. A response served
                                // from the local cache stores its DataDesc in mCachedDataDesc
                                // instead.
                                boolean ignoreCallback = false;
                                if (dataDesc != null) {
                                    if (mCacheEnabled && isLocalCachedResponse) {
                                        mCachedDataDesc = dataDesc;
                                    } else {
                                        // 接口返回最新数据的标志 不通知业务层
                                        ignoreCallback = dataDesc.isLatestData();
                                    }
                                }
                                if (mCacheEnabled && !isLocalCachedResponse) {
                                    if (ignoreCallback) {
                                        // 接口返回最新数据的标志 不通知业务层
                                        return;
                                    }
                                }

                                if (mCallback != null) {
                                    mCallback.onRequestSuccess(t);
                                }
                                return;
                            }
                        }
                        // Reached when parsing failed or the body's code was not 200. The body is
                        // parsed again as a plain ResponseBean only to read its code and message.
                        if (mCallback == null) {
                            return;
                        }
                        //格式不对或者服务器返回code不对
                        ResponseBean<T> defeatBean = JsonUtils.jsonToObject(responseJson, new TypeReference<ResponseBean<T>>() {
                        });
                        if (defeatBean != null) {
                            // Only a body that parses gives errorHandle a server code; an
                            // unparsable body becomes a local -2 bean without calling it.
                            errorHandle(defeatBean.getCode(), defeatBean.getMsg());
                        } else {
                            defeatBean = new ResponseBean<>();
                            defeatBean.setCode(-2);
                            defeatBean.setMsg(DATA_EXCEPTION);
                        }
                        defeatBean.setRequestUrl(getApiUrl());
                        mCallback.onRequestDefeat(defeatBean);
                    } else {
                        // 不进行自动格式化
                        if (mCallback == null) {
                            return;
                        }
                        // With no TypeReference, the body is read as a plain ResponseBean, and on
                        // success the callback receives that bean itself.
                        ResponseBean<T> responseBean = JsonUtils.jsonToObject(responseJson, new TypeReference<ResponseBean<T>>() {
                        });
                        if (responseBean != null) {
                            int responseCode = responseBean.getCode();
                            responseBean.setRequestUrl(getApiUrl());
                            if (responseCode == 200) {
                                mCallback.onRequestSuccess(responseBean);
                            } else {
                                errorHandle(responseCode, responseBean.getMsg());
                                mCallback.onRequestDefeat(responseBean);
                            }
                        } else {
                            responseBean = new ResponseBean<>();
                            responseBean.setCode(-2);
                            responseBean.setMsg("数据异常");
                            responseBean.setRequestUrl(getApiUrl());
                            mCallback.onRequestDefeat(responseBean);
                        }
                    }
                } else {
                    if (mCallback != null) {
                        // With parsing turned off, the callback gets the raw JSON string whatever
                        // code the body carries.
                        mCallback.onRequestSuccess(responseJson);
                    }
                }
            } else {
                //  非json数据
                if (headers != null) {
                    // None of these content-type branches makes a callback; the defeat below
                    // reports every non-JSON 200 body.
                    List<String> responseTypes = headers.get("content-type");
                    if (responseTypes != null && responseTypes.size() > 0) {
                        String type = responseTypes.get(0);
                        if (!TextUtils.isEmpty(type)) {
                            if (type.contains("text/html")) {
                                // html
                            } else if (type.contains("text/plain")) {
                                // text

                            } else if (type.contains("text/xml")) {
                                // xml

                            } else if (type.contains("application/xml")) {
                                // xml

                            }
                        }
                    }
                }
                // Every 200 response whose body is not bracketed JSON ends here with code -2.
                if (mCallback != null) {
                    ResponseBean<T> defeatBean = new ResponseBean<>();
                    defeatBean.setCode(-2);
                    defeatBean.setMsg(DATA_EXCEPTION);
                    defeatBean.setRequestUrl(getApiUrl());
                    mCallback.onRequestDefeat(defeatBean);
                }
            }
        } else { // 服务端错误

            try {
                if (mCallback != null) {
                    // A non-200 body that still parses keeps the server's own code and message.
                    // Otherwise the HTTP status becomes the code; e.g. a 500 with an HTML body is
                    // reported as code 500 with REQUEST_DEFEAT.
                    ResponseBean<T> defeatBean = JsonUtils.jsonToObject(responseJson, new TypeReference<ResponseBean<T>>() {
                    });
                    if (defeatBean != null) {
                        defeatBean.setRequestUrl(getApiUrl());
                    } else {
                        defeatBean = new ResponseBean<>();
                        defeatBean.setCode(code);
                        defeatBean.setMsg(REQUEST_DEFEAT);
                        defeatBean.setRequestUrl(getApiUrl());
                    }
                    mCallback.onRequestDefeat(defeatBean);
                }
            } catch (Exception e) {
                // An exception from parsing or from the callback is caught here, and the callback
                // is then called with a fresh bean carrying the HTTP status.
                if (mCallback != null) {
                    ResponseBean<T> defeatBean = new ResponseBean<>();
                    defeatBean.setCode(code);
                    defeatBean.setMsg("请求失败");
                    defeatBean.setRequestUrl(getApiUrl());
                    mCallback.onRequestDefeat(defeatBean);
                }
            }
        }
    }


    public boolean shouldCacheResponse(Map<String, Object> params) {
        return false;
    }

    public boolean shouldAddCachedDataTsToParam() {
        return true;
    }

    public void setIgnoreUseCache(boolean ignoreUseCache) {
        this.mIgnoreUseCache = ignoreUseCache;
    }

    /**
     * 业务请求检测
     */
    public abstract static class Callback<T> {
        /**
         * Set by the owning request just before each onRequestSuccess or onRequestDefeat, so it
         * holds the request's setSaveParams value at that moment.
         */
        private Map<String, Object> saveParams;

        /**
         * success
         *
         * @param response t
         */
        public abstract void onRequestSuccess(T response);

        /**
         * The code is -1 for a transport failure and -2 for an unreadable 200 body. It is the HTTP
         * status for a non-200 response without a readable body, and the server's own code
         * otherwise.
         */
        public abstract void onRequestDefeat(ResponseBean response);

        public void onRequestException(Object... response) {

        }

        public void setSaveParams(Map<String, Object> saveParams) {
            this.saveParams = saveParams;
        }

        public Map<String, Object> getSaveParams() {
            return saveParams;
        }
    }
}
