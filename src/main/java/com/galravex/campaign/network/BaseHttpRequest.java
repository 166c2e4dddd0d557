/*
 * Serves as the base for typed API requests: it signs parameters, sends them through the inherited
 * BaseRequest machinery and turns each HTTP result into a callback. A send method first sets
 * mType. Then addParams trims string values, builds an MD5 signature over method, URL, timestamp,
 * nonce, game and user IDs, client tag, body and key, and stores it in the X-BOX-AUTHORIZATION
 * header, and the signed params are saved for resendRequest. onResponseSuccess parses a 200 JSON
 * body with the subclass's TypeReference and calls onRequestSuccess or onRequestDefeat; other
 * outcomes become defeats carrying -1, -2, the server's code or the HTTP status.
 */
package com.galravex.campaign.network;

import android.net.Uri;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.galravex.campaign.CampaignConstant;
import com.galravex.campaign.json.JsonUtils;
import com.galravex.campaign.network.bean.DataDesc;
import com.galravex.campaign.network.bean.ResponseBean;
import com.galravex.campaign.utils.MapSortUtil;
import com.galravex.campaign.utils.StringUtils;
import com.galravex.lib.network.common.BaseRequest;
import com.galravex.lib.network.common.HttpManager;
import com.galravex.lib.network.common.HttpType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class BaseHttpRequest<T> extends BaseRequest {
    protected static final String NETWORK_ERROR = "未连接网络";
    /**
     * This message goes into beans built for transport failures and for non-200 HTTP responses
     * whose body is not a ResponseBean.
     */
    protected static final String REQUEST_DEFEAT = "请求失败";
    /**
     * This message is paired with code -2 when a 200 response is not JSON or cannot be parsed as a
     * ResponseBean.
     */
    protected static final String DATA_EXCEPTION = "数据异常";

    protected Callback mCallback;
    protected String mCacheKey;
    /**
     * Holds either the raw query String from sendGetRequest(String) or the signed Map from
     * sendRequest; resendRequest chooses its branch by which type is stored here.
     */
    private Object mSavedRequestParams;//保存请求参数
    private DataDesc mCachedDataDesc;//缓存数据对应的DataDesc对象
    private Map<String, Object> mSaveParams;
    /**
     * Together with mCacheEnabled, this flag decides in onResponseSuccess whether a parsed success
     * is delivered and whether its DataDesc is kept.
     */
    private boolean isLocalCachedResponse;
    private boolean mCacheEnabled;
    private boolean mIgnoreUseCache;
    private boolean mCloseShowSpecialErrorCodeHint;

    private final TypeReference mTypeReference;
    private final boolean mIsParse;


    /**
     * These hooks are called during construction, while subclass fields still hold default values,
     * so an override of setTypeReference, setIsParse or isCloseSpecialErrorCodeHint that reads its
     * own fields sees null, false or zero.
     */
    public BaseHttpRequest() {
        mTypeReference = setTypeReference();
        mIsParse = setIsParse();
        mCloseShowSpecialErrorCodeHint = isCloseSpecialErrorCodeHint();
    }


    /**
     * Names the type a 200 body is parsed into, and the result is cast to ResponseBean, so it must
     * describe ResponseBean or a subclass; returning null makes the body be parsed as a plain
     * ResponseBean instead.
     */
    public abstract TypeReference setTypeReference();

    /**
     * 是否需要将json数据转换成对应的对象
     *
     * @return boolean
     */
    public boolean setIsParse() {
        // When this returns false, a 200 JSON body is passed to onRequestSuccess as the raw
        // string.
        return true;
    }


    /**
     * 当前请求是否需要关闭相应的错误提示，比如特定的错误码，弹窗提示取消的提示等，
     *
     * @return boolean
     */
    public boolean isCloseSpecialErrorCodeHint() {
        return false;
    }

    public void setIgnoreUseCache(boolean ignoreUseCache) {
        mIgnoreUseCache = ignoreUseCache;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public Callback getCallback() {
        return mCallback;
    }

    public boolean shouldCacheResponse(Map<String, Object> param) {
        return false;
    }

    public boolean shouldAddCachedDataTsToParam() {
        return true;
    }

    public String getUniqueCacheName(Map<String, Object> params) {
        // Defaults to the full request URL, so different params to the same endpoint share one
        // name unless overridden.
        return getApiUrl();
    }

    @Override
    public Map<String, String> addRequestHeaders() {
        // No extra headers by default; addParams puts the authorization header into mHeaders
        // separately.
        return new HashMap<>();
    }

    /**
     * 处理请求失败，
     *
     * @param code    错误码
     * @param message 提示信息
     */
    public void errorHandle(int code, String message) {
    }

    private void reportException(String methodName, String reportData, String
            message, String threadCallMsg) {
    }

    @Override
    public void sendGetRequest(String params) {
        // This path does not call addParams, so no X-BOX-AUTHORIZATION header is built here, and
        // the string is saved as-is for resendRequest to replay.
        this.mType = HttpType.GET;
        this.mSavedRequestParams = params;
        isInitFinish();
        super.sendGetRequest(params);
    }

    public void sendGetRequest(Map<String, Object> params) {
        // mType has to be set before sendRequest, because addParams reads it to choose the URL
        // form and the body line of the signature.
        this.mType = HttpType.GET;
        sendRequest(params);
    }

    public void sendGetRequest() {
        this.mType = HttpType.GET;
        sendRequest();
    }


    public void sendPostRequest() {
        this.mType = HttpType.POST;
        sendRequest();
    }


    public Map<String, Object> addParams(Map<String, Object> params) {
        // A null map is replaced with an empty one, so a request with no params is still signed.
        if (params == null) {
            params = new HashMap<>();
        }
        //删除参数中的空格
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                // Only string values change, for example " ab " becomes "ab", and the keys stay as
                // they are.
                params.put(entry.getKey(), ((String) value).trim());
            }
        }

        //随机码
        String nonce = StringUtils.getRandomString(32);
        //时间戳
        long timeStamp = System.currentTimeMillis();

        for (Map.Entry<String, Object> entry : MapSortUtil.sortMapNew(params).entrySet()) {
            Object e = entry.getValue();
            if (e instanceof List || e instanceof Map) {
                JsonUtils.objectToJson(e);
            } else {
                Objects.toString(e);
            }
        }
        // Builds the string to sign with a newline after each part; a GET, for example, gives
        // "GET\n<url with query>\n<timestamp>\n<nonce>\n", then game ID, user ID and client tag
        // lines, an empty body line and the key.
        StringBuilder sb = new StringBuilder();
        createStr(sb, mType.toString());
        // For GET the signed URL is mUrl with the trimmed params as its query; for other methods
        // it is mUrl alone, and mBaseUrl is never part of it.
        createStr(sb, mType.toString().equals("GET") ? buildUrlWithParams(mUrl, params) : mUrl);
        createStr(sb, timeStamp);
        createStr(sb, nonce);
        createStr(sb, CampaignConstant.INSTANCE.getGAME_ID());
        createStr(sb, CampaignConstant.INSTANCE.getUSER_ID());
        createStr(sb, "BoxGameSdk-ANDROID/1.0.0");
        // The body line is the JSON of the same map that sendRequest later serializes with the
        // same mapper as the request body.
        createStr(sb, mType.toString().equals("GET") ? "" : JsonUtils.objectToJson(params));
        createStr(sb, CampaignConstant.INSTANCE.getENCRYPTION_KEY());
        // Escaped slashes "\/" are turned into "/" before hashing, so the digest is taken over
        // plain slashes.
        String sign = MD5Util.md5(sb.toString().replace("\\/", "/"));
        // Builds the header value "BOXGAME-MD5
        // GAME=<id>;USER=<id>;NONCE=<nonce>;TIMESTAMP=<ms>;SIGNATURE=<md5>;", with a semicolon
        // after every pair.
        StringBuilder authorization = new StringBuilder();
        authorization.append("BOXGAME-MD5 ");
        createBoxAuthStr(authorization, "GAME", CampaignConstant.INSTANCE.getGAME_ID());
        createBoxAuthStr(authorization, "USER", CampaignConstant.INSTANCE.getUSER_ID());
        createBoxAuthStr(authorization, "NONCE", nonce);
        createBoxAuthStr(authorization, "TIMESTAMP", String.valueOf(timeStamp));
        createBoxAuthStr(authorization, "SIGNATURE", sign);

        Map<String, String> map = new HashMap<>();
        map.put("X-BOX-AUTHORIZATION", authorization.toString());

        // Merging into the inherited header map replaces any earlier authorization header with the
        // one from this call.
        this.mHeaders.putAll(map);

        // Returns the trimmed map, or the new map when null was passed, so callers have to use the
        // return value.
        return params;
    }

    private void createBoxAuthStr(StringBuilder sb, String name, String value) {
        sb.append(name).append("=").append(value).append(";");
    }

    private void createStr(StringBuilder sb, Object value) {
        sb.append(value).append("\n");
    }


    public void sendRequest(Map<String, Object> params) {
        isInitFinish();
        params = addParams(params);
        mSavedRequestParams = params;
        sendRequestNew(params, JsonUtils.objectToJson(params));
    }

    public void sendRequest() {
        // Uses mType as it already stands; sendGetRequest() and sendPostRequest() set it before
        // calling here.
        isInitFinish();
        Map<String, Object> params = addParams(null);
        mSavedRequestParams = params;
        sendRequestNew(params, JsonUtils.objectToJson(params));
    }


    /**
     * The base URL is re-read and falls back to HttpManager.DEFAULT_BASE_URL when empty. POST with
     * saved params calls no addParams, so the header from the earlier call is reused. DELETE
     * replays only when a Map was saved.
     */
    public void resendRequest() {
        String baseUrl = setBaseUrl();
        mBaseUrl = TextUtils.isEmpty(baseUrl) ? HttpManager.DEFAULT_BASE_URL : baseUrl;
        mHttpManager.baseUrl = mBaseUrl;

        switch (mType) {
            case GET:
                // With nothing saved, a fresh empty map is signed with a new nonce and timestamp.
                if (mSavedRequestParams == null) {
                    sendGetRequestNew(addParams(null));
                } else if (mSavedRequestParams instanceof String) {
                    super.sendGetRequest((String) mSavedRequestParams);
                } else if (mSavedRequestParams instanceof Map) {
                    // A saved Map was already signed, so it is resent without calling addParams
                    // again.
                    sendGetRequestNew((Map<String, Object>) mSavedRequestParams);
                }
                break;
            case POST:
                Object params;
                if (mSavedRequestParams == null) {
                    params = addParams(null);
                } else {
                    params = mSavedRequestParams;
                }
                sendPostRequest(JsonUtils.objectToJson(params));
                break;
            case DELETE:
                if (mSavedRequestParams instanceof Map) {
                    sendDeleteRequestNew((Map<String, Object>) mSavedRequestParams);
                }
                break;
            default:
                break;

        }
    }

    private void isInitFinish() {
    }

    @Override
    public void onResponseSuccess(int code, String data, Map<String, List<String>> map) {
        // Gives the callback the params stored through setSaveParams before any result call, so
        // they can be read inside onRequestSuccess or onRequestDefeat.
        if (mCallback != null) {
            mCallback.setSaveParams(mSaveParams);
        }
        if (code == 200) {
            // Only a body that looks like a JSON object or array is parsed; every other body goes
            // to the else branch below.
            if (isJsonStr(data)) {
                if (mIsParse) {
                    if (mTypeReference != null) {
                        // 将json字符串装换为对应的对象
                        Object result = JsonUtils.jsonToObject(data, mTypeReference);
                        // A null result from a failed parse, or a non-200 code in the body, falls
                        // through to the defeat path below.
                        if (result != null) {
                            ResponseBean responseBean = (ResponseBean) result;
                            int responseCode = responseBean.getCode();
                            responseBean.setRequestUrl(getApiUrl());
                            responseBean.setCacheEnabled(mIsCacheData);
                            if (responseCode == 200) {
                                DataDesc dataDesc = responseBean.getDataDesc();
                                boolean isLatestData = false;
                                if (dataDesc != null) {
                                    // 当前开启了 缓存数据，并且当前的回调是本地缓存回调的，保存其 DataDesc
                                    if (mCacheEnabled && isLocalCachedResponse) {
                                        mCachedDataDesc = dataDesc;
                                    } else {
                                        // 判断是否是最新的数据
                                        isLatestData = dataDesc.isLatestData();
                                    }
                                }
                                // 只有当未开启缓存、是本地缓存回调，或者不是最新数据时，才回调请求成功
                                if (!mCacheEnabled || isLocalCachedResponse || !isLatestData) {
                                    // Reached only when the condition holds; with caching on, a
                                    // network response whose DataDesc reports latest data skips
                                    // this, so no success callback fires for it.
                                    if (mCallback != null) {
                                        mCallback.onRequestSuccess(result);
                                    }
                                }
                                // Returns even when the success callback was skipped, so a body
                                // code of 200 never reaches the defeat path.
                                return;
                            }
                        }
                        if (mCallback == null) {
                            return;
                        }
                        // Parses again as a plain ResponseBean to read the code and message,
                        // because the typed parse either failed or carried a non-200 code.
                        result = JsonUtils.jsonToObject(data, new TypeReference<ResponseBean>() {
                        });
                        ResponseBean responseBean;
                        // Null here means the body could not be parsed at all, so it is reported
                        // as -2 and errorHandle is not called.
                        if (result == null) {
                            responseBean = new ResponseBean();
                            responseBean.setCode(-2);
                            responseBean.setMsg(DATA_EXCEPTION);
                        } else {
                            responseBean = (ResponseBean) result;
                            // 当请求失败，统一处理提示
                            errorHandle(responseBean.getCode(), responseBean.getMsg());
                        }
                        responseBean.setRequestUrl(getApiUrl());
                        mCallback.onRequestDefeat(responseBean);
                    } else {
                        if (mCallback == null) {
                            return;
                        }
                        ResponseBean result = JsonUtils.jsonToObject(data, new TypeReference<ResponseBean>() {
                        });
                        if (result != null) {
                            int responseCode = result.getCode();
                            result.setRequestUrl(getApiUrl());
                            if (responseCode == 200) {
                                mCallback.onRequestSuccess(result);
                            } else {
                                errorHandle(responseCode, result.getMsg());
                                mCallback.onRequestDefeat(result);
                            }
                        } else {
                            ResponseBean responseBean = new ResponseBean();
                            responseBean.setCode(-2);
                            responseBean.setMsg(DATA_EXCEPTION);
                            responseBean.setRequestUrl(getApiUrl());
                            mCallback.onRequestDefeat(responseBean);
                        }
                    }
                } else {
                    // The raw JSON string is delivered unparsed, and the code inside the body is
                    // not checked.
                    if (mCallback != null) {
                        mCallback.onRequestSuccess(data);
                    }
                }

            } else {
                // A 200 with an empty or non-JSON body is reported as defeat -2. The "content-type"
                // lookup is an exact, case-sensitive key match.
                if (map != null) {
                    List<String> list = map.get("content-type");
                    if (list != null && list.size() > 0) {
                        String string = list.get(0);
                        if (!TextUtils.isEmpty(string)) {
                            if (string.contains("text/html") ||
                                    string.contains("text/plain") ||
                                    string.contains("text/xml") ||
                                    string.contains("application/xml")) {
                                // 非 JSON 的文本响应，不做处理
                            }
                        }
                    }
                }
                if (mCallback != null) {
                    ResponseBean responseBean = new ResponseBean();
                    responseBean.setCode(-2);
                    responseBean.setMsg(DATA_EXCEPTION);
                    responseBean.setRequestUrl(getApiUrl());
                    mCallback.onRequestDefeat(responseBean);
                }
            }
        } else {
            // For a non-200 HTTP status, the body is tried as a ResponseBean so the server's code
            // and message are kept; a 500 with an unparsable body, for example, becomes code 500
            // with REQUEST_DEFEAT.
            try {
                if (mCallback != null) {
                    ResponseBean responseBean = JsonUtils.jsonToObject(data, new TypeReference<ResponseBean>() {
                    });
                    if (responseBean != null) {
                        responseBean.setRequestUrl(getApiUrl());
                    } else {
                        responseBean = new ResponseBean();
                        responseBean.setCode(code);
                        responseBean.setMsg(REQUEST_DEFEAT);
                        responseBean.setRequestUrl(getApiUrl());
                    }
                    mCallback.onRequestDefeat(responseBean);
                }
            } catch (Exception e) {
                // Any unexpected failure during that parse still produces a defeat that carries
                // the HTTP status.
                if (mCallback != null) {
                    ResponseBean responseBean = new ResponseBean();
                    responseBean.setCode(code);
                    responseBean.setMsg(REQUEST_DEFEAT);
                    responseBean.setRequestUrl(getApiUrl());
                    mCallback.onRequestDefeat(responseBean);
                }
            }
        }
    }


    @Override
    public void onResponseDefeat(Throwable throwable) {
        if (mCallback != null) {
            // A failure with no HTTP response reports code -1 when a callback is set, which keeps
            // it apart from -2 for bad 200 bodies and from HTTP status codes.
            mCallback.setSaveParams(mSaveParams);
            // 返回网络请求失败
            ResponseBean responseBean = new ResponseBean();
            responseBean.setCode(-1);
            responseBean.setMsg(REQUEST_DEFEAT);
            responseBean.setRequestUrl(getApiUrl());
            mCallback.onRequestDefeat(responseBean);
        }

    }

    /**
     * Applies the same first-and-last-character test as JsonUtils.isJsonStr, with no trimming.
     */
    private boolean isJsonStr(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        if (str.startsWith("{") && str.endsWith("}")) {
            return true;
        } else if (str.startsWith("[") && str.endsWith("]")) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isCode3XX(int code) {
        String codeText = String.valueOf(code);
        return codeText.startsWith("3");
    }


    public String getApiUrl() {
        // Builds the full URL placed in every ResponseBean this class reports from the inherited
        // base and path fields.
        return mBaseUrl + mUrl;
    }


    /**
     * Appends each entry as an encoded query pair in the map's iteration order; for example,
     * "/api/x" with {page=1} gives "/api/x?page=1", and a null value becomes the text "null".
     */
    public static String buildUrlWithParams(String baseUrl, Map<String, Object> params) {
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build().toString();
    }


    public void setSaveParams(Map<String, Object> saveParams) {
        // These params are not sent with the request; they are only handed to the callback when a
        // response or failure arrives.
        this.mSaveParams = saveParams;
    }


    /**
     * Receives one result per response: onRequestSuccess gets the parsed object, a ResponseBean or
     * the raw string, depending on setIsParse and the TypeReference. onRequestDefeat gets a bean
     * whose code is the server's, the HTTP status, -1 or -2.
     */
    public abstract static class Callback<T> {
        private Map<String, Object> saveParams;

        public abstract void onRequestSuccess(T data);

        public abstract void onRequestDefeat(ResponseBean responseBean);

        public void onRequestException(Object... args) {

        }

        public Map<String, Object> getSaveParams() {
            return saveParams;
        }

        public void setSaveParams(Map<String, Object> params) {
            this.saveParams = params;
        }

    }
}
