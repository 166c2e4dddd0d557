/*
 * Starts streaming a shared cloud device through one singleton. shareStreaming runs three steps
 * against the shared-device API. fetchDeviceInfo copies device identifiers from the share info
 * into the caller's bundle. checkShareDeviceReady polls the ready check with the configured retry
 * count and interval. Then either a cached session for the same package and userPhoneId is
 * replayed, or requestSharedOpenStreaming opens a new stream and merges its data into the bundle
 * before PlayerController plays it. The extras bundle is changed in place at every step, so later
 * steps and API calls read keys that earlier steps wrote. Failures leave as ForceCloseException or
 * AcsPlayerException, thrown through @SneakyThrows.
 */
package com.zallevan.client.player;

import android.content.Context;
import android.os.Bundle;

import com.zallevan.client.cache.SessionCache;
import com.zallevan.client.config.LanguageConfig;
import com.zallevan.client.config.SdkInitConfig;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.launch.LaunchConfig;
import com.zallevan.client.request.StreamSession;
import com.zallevan.client.request.cpc.BundleUtils;
import com.zallevan.client.request.cpc.CpcApi;
import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.request.cpc.resp.RespDataBean;
import com.zallevan.client.trace.ElkCpcStreamTracer;
import com.zallevan.client.utils.Utils;
import com.nbc.utils.ContextUtils;
import com.nbc.utils.Log;
import com.sq.api.HttpResult;
import com.sq.api.core.util.JsonUtils;
import com.galravex.cloudphone.R;

import java.lang.reflect.Type;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * 分享云机管理类 - 单例
 */
public final class SharedStreamManager {

    private static final String TAG = "SharedPlayer";



    /**
     * 分享云机实例持有类 - 单例
     */
    public static final class SingletonHolder {
        /**
         * The holder class is initialized on its first access, so the JVM creates this instance
         * once, lazily and thread-safely, the first time getInstance runs.
         */
        public static final SharedStreamManager INSTANCE = new SharedStreamManager();

        public static SharedStreamManager get() {
            return INSTANCE;
        }
    }

    /**
     * 得到分享云机实例
     */
    public static SharedStreamManager getInstance() {
        return SharedStreamManager.SingletonHolder.get();
    }

    /**
     * Holds the copy made by setBundle and is returned by getBundle; shareStreaming neither reads
     * nor writes it.
     */
    public Bundle bundle;

    /**
     * 设置分享信息
     *
     * @param bundle 分享信息bundle
     */
    public void setBundle(Bundle bundle) {
        // The Bundle copy constructor makes a shallow copy, so keys added to the caller's bundle
        // later do not appear here.
        this.bundle = new Bundle(bundle);
    }

    /**
     * 开始分享云机
     *
     * @param context       上下文
     * @param extrasBundle  [key,value]
     */
    public boolean shareStreaming(Context context, Bundle extrasBundle) {
        Log.info(TAG, "shareStreaming " + extrasBundle);
        // The return value is not used; the method either writes deviceId, instanceId and the flow
        // fields into extrasBundle or throws, so the ready check below sends those keys.
        fetchDeviceInfo(extrasBundle);
        boolean isCheckPhoneOk = checkShareDeviceReady(extrasBundle);
        Log.info(TAG, "shareStreaming step2ShareGetDeviceReady isCheckPhoneOk is " + isCheckPhoneOk);

        // When the ready check reports false, the method returns true without starting playback.
        // The cause, when known, stays under checkPhoneStatus in the same bundle.
        if (!isCheckPhoneOk) {
            return true;
        }
        boolean isLeagalPlayStart = false;
        String pkgName = extrasBundle.getString("pkgName");
        String userPhoneId = extrasBundle.getString("userPhoneId");
        int roomMemberRole = extrasBundle.getInt("roomMemberRole", 0);

        // The cache is tested with both pkgName and userPhoneId but read by userPhoneId alone;
        // roomMemberRole is only logged.
        boolean isHasCachePhone = SessionCache.getInstance().contains(pkgName, userPhoneId);
        Log.info(TAG, "shareStreaming step3.1 ShareGetDeviceReady isHasCachePhone is " + isHasCachePhone +
                ", userPhoneId " + userPhoneId + ", role " + roomMemberRole);
        if (isHasCachePhone) {
            Bundle cacheBundle = SessionCache.getInstance().get(userPhoneId);
            if(cacheBundle!=null){
                Log.info(TAG, "shareStreaming step3.2 ShareGetDeviceReady cacheBundle found for userPhoneId " + userPhoneId);
                // The cached bundle is copied so that writing token and roomPlayerSession does not
                // change the cache entry; the cached sharedStreamToken fills both keys.
                Bundle mCacheBundle = new Bundle(cacheBundle);
                String sharedStreamToken = cacheBundle.getString("sharedStreamToken");
                mCacheBundle.putString("token", sharedStreamToken);
                mCacheBundle.putString("roomPlayerSession",sharedStreamToken);
                CloudAppClientInternal.setSession(mCacheBundle,true);
                isLeagalPlayStart = PlayerController.getInstance().play(mCacheBundle);
            }
        }
        Log.info(TAG, "shareStreaming step3.3 isCacheLaunch result is " + isLeagalPlayStart);

        // A fresh open is used when no cache entry exists, the entry is null, or play returned
        // false.
        if (!isLeagalPlayStart) {
            // openStreaming returns true whenever the request did not throw, so play follows every
            // open that does not throw.
            isLeagalPlayStart = openStreaming(extrasBundle);
            if(isLeagalPlayStart){
                CloudAppClientInternal.setSession(extrasBundle,false);
                isLeagalPlayStart = PlayerController.getInstance().play(extrasBundle);
            }
            Log.info(TAG, "shareStreaming step3.3 openstreaming result is " + isLeagalPlayStart);

        }

        return isLeagalPlayStart;
    }

    private boolean openStreaming(Bundle extrasBundle) {

        // The first attempt is number 0; the retry limit and interval come from
        // PlayerConfig.CONFIG_ITEM.
        SdkInitConfig.ConfigItem configItem = PlayerConfig.CONFIG_ITEM;
        requestSharedOpenStreaming(extrasBundle, 0,
                configItem.httpApiFailRetryMaxCount, configItem.httpApiFailRetryInterval);
        return true;
    }

    /**
     * 检查分享云机是否就绪
     *
     * @param extrasBundle  [key,value]
     */
    @SneakyThrows
    private boolean checkShareDeviceReady(Bundle extrasBundle) {
        // Any failure, including an AcsPlayerException 5021205 from the status check, is replaced
        // by ForceCloseException 5021318, so the inner code and message do not reach the caller.
        try {
            SdkInitConfig.ConfigItem configItem = PlayerConfig.CONFIG_ITEM;
            return checkSharedPhoneStatus(extrasBundle, 0,
                    configItem.httpApiFailRetryMaxCount, configItem.httpApiFailRetryInterval);
        } catch (Exception e) {
            throw new ForceCloseException(5021318,
                    "\u68c0\u67e5\u5206\u4eab\u4e91\u673a\u72b6\u6001\u5931\u8d25,\u8bf7\u7a0d\u5019\u518d\u8bd5!");
        }
    }

    /**
     * 得到分享云机信息
     *
     * @param extrasBundle  [key,value]
     */
    @SneakyThrows
    private boolean fetchDeviceInfo(Bundle extrasBundle) {
        // Writes into the caller's bundle. The ForceCloseExceptions thrown inside the try keep their
        // messages; every other failure is rethrown from the catch as 5021317 with the catch's
        // message. A missing "data" object fails here too.
        Bundle bundle = extrasBundle;
        try {
            String body = CpcApi.getInstance().getApi()
                    .getShareInfo(bundle, null);
            if (null == body) {
                throw new ForceCloseException(5021317,
                        "\u89c2\u4f17\u83b7\u53d6\u5f53\u524d\u7528\u6237\u8bbe\u5907ID\u7684\u76f8\u5173\u4fe1\u606f\u5931\u8d25,\u8bf7\u786e\u8ba4\u4e91\u673a\u662f\u5426\u5728\u5206\u4eab\u4e2d!");
            }

            JSONObject respDataJson = new JSONObject(body);
            // getInt throws when code is absent or not numeric, and the generic catch below turns
            // that into 5021317.
            int code = respDataJson.getInt("code");
            if (code != 1) {
                throw new ForceCloseException(5021317,
                        "\u83b7\u53d6\u5f53\u524d\u7528\u6237\u8bbe\u5907ID\u7684\u76f8\u5173\u4fe1\u606f\u5931\u8d25,\u8bf7\u7a0d\u5019\u518d\u8bd5!");
            }
            JSONObject dataJsonObject = respDataJson.optJSONObject("data");
            // optInt gives 0 for a missing field, so an absent shareStatus counts as 0 and fails
            // unless bindStatus is 50.
            int shareStatus = dataJsonObject.optInt("shareStatus");
            String deviceId = dataJsonObject.optString("deviceId");
            int guajiModeStatus = dataJsonObject.optInt("guajiModeStatus");
            String instanceId = dataJsonObject.optString("instanceId");
            int startFlowBizType = dataJsonObject.optInt("startFlowBizType");
            String startFlowPkg = dataJsonObject.optString("startFlowPkg");
            int startFlowType = dataJsonObject.optInt("startFlowType");
            int bindStatus = dataJsonObject.optInt("bindStatus");

            // A bindStatus of 50 skips the shareStatus test entirely.
            if (bindStatus != 50) {
                if (shareStatus == 0) {
                    throw new ForceCloseException(5021317,
                            "\u542f\u52a8\u7684\u5206\u4eab\u4e91\u673a\u72b6\u6001\u4e0d\u6b63\u786e,\u8bf7\u786e\u8ba4\u4e91\u673a\u5df2\u7ed1\u5b9a\u5e76\u5206\u4eab\u4e2d!");
                }
            }
            bundle.putString("deviceId", deviceId);
            bundle.putString("instanceId", instanceId);
            // The value stored comes from LaunchConfig, not from the response: 1 for flow app, 2
            // for flow idle, otherwise 0. When both flags are set, the app flag wins.
            bundle.putInt("startFlowBizType", LaunchConfig.getInstance().isStartFlowApp() ? 1
                    : (LaunchConfig.getInstance().isStartFlowIdle() ? 2 : 0));
            bundle.putInt("guajiModeStatus", guajiModeStatus);
            bundle.putString("guajiModePkgName", startFlowPkg);
            return true;
        } catch (ForceCloseException e) {
            throw e;
        } catch (Exception e) {
            throw new ForceCloseException(5021317,
                    "\u83b7\u53d6\u5f53\u524d\u7528\u6237\u8bbe\u5907ID\u7684\u76f8\u5173\u4fe1\u606f\u5931\u8d25,\u8bf7\u7a0d\u5019\u518d\u8bd5!");
        }
    }

    /**
     * 检查分享云机状态
     *
     * @param extrasBundle  [key,value]
     * @param retryCount    重试次数
     * @param maxCount      最大重试次数
     * @param onceWait      等待时间
     */
    @SneakyThrows
    private boolean checkSharedPhoneStatus(Bundle extrasBundle, int retryCount,
                                           int maxCount, long onceWait) {
        try {
            Bundle bundle = extrasBundle;
            // A status left by an earlier call is cleared, so after this call the key exists only
            // if this call set it.
            if (bundle.containsKey("checkPhoneStatus")) {
                bundle.remove("checkPhoneStatus");
            }

            HttpResult httpResult;
            Bundle bodyParams = new Bundle();
            {///clientapi/cp/v1/user/device/share/check/ready
                String deviceId = bundle.getString("deviceId", "");
                String userDeviceShareRoomMemberId = bundle.getString("userDeviceShareRoomMemberId");
                //添加参数
                bodyParams.putString("deviceId", deviceId);
                bodyParams.putString("userDeviceShareRoomMemberId", userDeviceShareRoomMemberId);
                // checkReady receives the whole extras bundle, including the deviceId written by
                // fetchDeviceInfo.
                String respData = CpcApi.getInstance().getApi()
                        .checkReady(bundle, null);

                Type dataType = JsonUtils.getParameterizedType(HttpResult.class, new Type[]{RespDataBean.class});
                httpResult = (HttpResult) JsonUtils.fromJson(respData, dataType);
                String errCodeBeforeDeviceShareStatusReady = Integer.toString(5021205);
                String errMsgBeforeDeviceShareStatusReady = Utils.messageWithCode(errCodeBeforeDeviceShareStatusReady,
                        ContextUtils.getContext().getString(R.string.streamsdk_dialog_api_msg_phone_status_error));
                // A null parse result throws AcsPlayerException 5021205 with the ready-check path
                // attached.
                if (null == httpResult) {//当前请求失败
                    Log.error(TAG, "AndyFlow checkSharedCloudPhoneStatus throw errCode " + errCodeBeforeDeviceShareStatusReady);
                    throw new AcsPlayerException(5021205,
                            errMsgBeforeDeviceShareStatusReady,
                            "", "")
                            .setRequestUrl("/clientapi/cp/v1/user/device/share/check/ready");
                }

                if (!httpResult.isSuccess()) {
                    String orgErrCode = httpResult.getCode();
                    String orgErrMsg = httpResult.getMessage();

                    Log.info(TAG, "AndyFlow check deviceId " + bundle.getString("deviceId")
                            + " status return false , orgErrCode = " + orgErrCode + ", " + orgErrMsg);

                    // Only server code 70003 is recorded under checkPhoneStatus; any other failure
                    // code returns false without setting the key.
                    if ("70003".equals(orgErrCode)) {
                        bundle.putInt("checkPhoneStatus", 70003);
                    }
                    return false;
                }
                {
                    RespDataBean cp = (RespDataBean) httpResult.getData();
                    if (null == cp) {//当前请求失败
                        Log.error(TAG, "AndyFlow checkSharedCloudPhoneStatus throw errCode " + errCodeBeforeDeviceShareStatusReady);
                        throw new AcsPlayerException(5021205,
                                errMsgBeforeDeviceShareStatusReady,
                                "", "")
                                .setRequestUrl("/clientapi/cp/v1/user/device/share/check/ready");
                    }

                    String errA = "" + cp.getStatus();
                    int status = cp.getStatus();
                    // Status 0 sleeps onceWait and calls this method again with retryCount plus
                    // one, until retryCount reaches maxCount. With maxCount 3, requests run for
                    // counts 0 to 3: four requests and three sleeps, then 5021205 is thrown with
                    // "0" as its last argument. A count of -1 disables waiting.
                    switch (status) {
                        case 0://设备状态不可用
                        {
                            if (-1 != retryCount && retryCount < maxCount) {
                                //等待
                                Log.info(TAG, "check deviceId " + bundle.getString("deviceId") + " status is 0 to retryCount "
                                        + retryCount);
                                Thread.sleep(onceWait);
                                return checkSharedPhoneStatus(bundle, retryCount + 1, maxCount, onceWait);
                            } else {//重试失败
                                Log.error(TAG, "AndyFlow check deviceId " + bundle.getString("deviceId") + " status is 0 and retry failed throw show dialog ");
                                throw new AcsPlayerException(5021205,
                                        errMsgBeforeDeviceShareStatusReady, "", errA)
                                        .setRequestUrl("/clientapi/cp/v1/user/device/share/check/ready");
                            }
                        }
                        // Status 1 means ready; the break leads to the return of true.
                        case 1: {
                            Log.info(TAG, "AndyFlow check deviceId " + bundle.getString("deviceId") + " status is true ");
                        }
                        break;//设备状态可用
                        // Any other status is stored under checkPhoneStatus and the method reports
                        // false.
                        default: {
                            Log.info(TAG, "AndyFlow check deviceId " + bundle.getString("deviceId") + " status return false,  status "
                                    + cp.getStatus());
                            bundle.putInt("checkPhoneStatus", cp.getStatus());
                            return false;
                        }
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            Log.info(TAG, "checkSharedCloudPhoneStatus throw e ");
            throw e;
        }
    }

    /**
     * 请求分享云机打开串流
     *
     * @param extrasBundle  [key,value]
     * @param retryCount    重试次数
     * @param maxCount      最大重试次数
     * @param onceWait      等待时间
     */
    @SneakyThrows
    private String requestSharedOpenStreaming(Bundle extrasBundle, int retryCount, int maxCount, long onceWait) {
        try {
            Log.info(TAG, "AndyFlow requestSharedOpenStreaming retryCount = " + retryCount + ", " +
                    "maxCount = " + maxCount + ", onceWait = " + onceWait);

            Bundle bundle = extrasBundle;
            // appLandscape is true only when orientation is 0; a missing orientation defaults to
            // 1, giving false.
            bundle.putBoolean("appLandscape", bundle.getInt("orientation", 1) == 0);
            // Defaults are filled only for absent keys, so values the caller supplied win. pkg
            // falls back to "pkgs", and then to "qcom.android".
            if (!bundle.containsKey("pkg")) {
                bundle.putString("pkg", bundle.getString("pkgs", "qcom.android"));
            }

            if (!bundle.containsKey("frameAspect")) {
                bundle.putString("frameAspect", Utils.getScreenAspect());
            }

            if (!bundle.containsKey("authFeature")) {
                bundle.putString("authFeature", bundle.getString("cloud_type", "cloudphone"));
            }

            if (!bundle.containsKey("protocolType")) {
                // The two RTSA player types get protocolType 30; every other player type gets 10.
                if (StreamSession.getPlayerType() == PlayerType.PLAYER_RTSA_V3
                        || StreamSession.getPlayerType() == PlayerType.PLAYER_RTSA) {
                    bundle.putInt("protocolType", 30);
                } else {
                    bundle.putInt("protocolType", 10);
                }
            }

            if (!bundle.containsKey("enableConnectInKeepingTime")) {
                bundle.putBoolean("enableConnectInKeepingTime", true);
            }
            if (!bundle.containsKey("userDeviceShareRoomMemberId")) {
                bundle.putString("userDeviceShareRoomMemberId",
                        bundle.getString("userDeviceShareRoomMemberId"));
            }

            String body = CpcApi.getInstance().getApi().openStreaming(bundle, null);

            String errCodeOpenStreamCtrlFailed = Integer.toString(5021206);
            //播放流程错误 打开streaming 请求失败
            String errMsgOpenStreamCtrlFailed = Utils.messageWithCode(errCodeOpenStreamCtrlFailed,
                    ContextUtils.getContext().getString(R.string.streamsdk_dialog_api_msg_openstreaming_failed));
            // A body that is not a JSON object throws JSONException. That exception is not an
            // AcsPlayerException, so it is traced as 5021319 and rethrown without retry.
            JSONObject bodyJson = new JSONObject(body);
            String orignalCode = bodyJson.optString("code");
            String orignalMsg = bodyJson.optString("message");
            JSONObject innerDataObj = bodyJson.optJSONObject("data");
            // The server code is appended to the code string. For example, a code of "7" makes
            // "5021206:7", carried inside a 5021319 exception that the catch below retries.
            if (null == innerDataObj) {
                errCodeOpenStreamCtrlFailed += ":" + orignalCode;
                throw new AcsPlayerException(5021319, errMsgOpenStreamCtrlFailed, orignalMsg,
                        errCodeOpenStreamCtrlFailed)
                        .setRequestUrl("/clientapi/cp/v1/user/device/share/open/streaming");
            }

            // Every field of data is merged into the bundle; the returned sharedStreamToken then
            // fills both token and roomPlayerSession.
            BundleUtils.putAll(extrasBundle, innerDataObj);
            String sharedStreamToken = bundle.getString("sharedStreamToken");
            bundle.putString("token",sharedStreamToken);
            bundle.putString("roomPlayerSession",sharedStreamToken);
            Log.info(TAG, "requestSharedOpenStreaming success ===>  deviceId " + bundle.getString("deviceId"));
            LanguageConfig.reqDownloadI18LanguageCfg(HttpConfig.getBaseUrl());
            return innerDataObj.toString();
        } catch (Exception e) {
            String errMsg = e.getMessage();
            int errCode = 5021319;

            // Only AcsPlayerException is retried, with the same scheme as the status check: sleep,
            // then call again with count plus one while the count is below maxCount. The nested
            // call runs inside this catch, so an exception it throws passes through the outer
            // levels untraced.
            if (e instanceof AcsPlayerException) {
                AcsPlayerException playerException = (AcsPlayerException) e;
                errCode = playerException.getCode();
                if (-1 != retryCount && retryCount < maxCount) {
                    //等待
                    int nextCount = retryCount + 1;
                    Thread.sleep(onceWait);
                    Log.info(TAG, String.format("looping requestSharedOpenStreaming count is %d maxCount is %d", nextCount, maxCount));
                    requestSharedOpenStreaming(extrasBundle, nextCount, maxCount, onceWait);
                    return null;
                }
            }
            // This is reached for other exception types or once attempts run out. It traces the
            // failure once, with the final attempt number, then rethrows it unchanged.
            ElkCpcStreamTracer.getInstance().trace(ElkCpcStreamTracer.StreamingSteps.API_REQ_OPEN_STREAMING_INFO,
                    extrasBundle, errCode, errMsg, "", retryCount);
            throw e;
        }
    }


    /**
     * Null until setBundle has been called.
     */
    public Bundle getBundle() {
        return bundle;
    }
}
