/*
 * Launches a WeChat mini program to complete a payment and turns its outcome into a success,
 * failure or error report. onCreate reads the "appId" and "type" extras and creates the WeChat API
 * object. setupData then parses the JSON pay voucher into payVoucherMap according to that type,
 * and setupLayout uses the map to build and send the launch request. The result arrives either
 * through onResp, which parses the mini program's extMsg, or through a delayed trade query started
 * from onResume, whose answer QueryCallback handles. Each ending path reports through
 * ErrorReporter, resets PageStateHolder and calls finishAll.
 */
package com.bramelio.plugin.inner_plugin.miniprogram.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.bramelio.plugin.presenter.BasePresenter;
import com.bramelio.plugin.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import paylib.plugin.core.model.query.wechat.QueryHelper;
import paysdk.plugin.core.log.Logger;
import paylib.plugin.core.util.path.PathHelper;
import paysdk.plugin.core.manager.error.ErrorReporter;
import paysdk.plugin.core.manager.page.PageStateHolder;
import paysdk.plugin.core.common.error.ErrorCode;
import paysdk.plugin.core.service.task.result.ResponseResult;
import xqj.hyj.xqj.xql.xql.hyk.ResultHandler;
import paysdk.plugin.core.view.DefaultPageView;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MiniProgramPayActivity extends BasePresenter implements IWXAPIEventHandler {
    /**
     * 微信支付接口管理
     */
    public IWXAPI payManager = null;
    /**
     * 微信结果查询
     */
    public QueryHelper queryHelper = null;
    /**
     * Intent extras captured in onCreate; setupData reads the order fields and the "payVoucher"
     * JSON from here.
     */
    public Bundle extras = null;
    /**
     * Filled from the same "appId" extra as appId, but only miniAppId and orderNo are passed to
     * the trade query.
     */
    public String miniAppId = null;
    public String orderNo = null;
    /**
     * 小程序启动参数
     */
    public HashMap<String, String> payVoucherMap = null;
    public String appId = null;
    public String payType = null;
    /**
     * Set once sendReq has been called; onResume starts a query only after this is true.
     */
    public Boolean resultSent;
    /**
     * Set by onResp for the mini program launch response, so the polling thread stops without
     * querying.
     */
    public Boolean callbackReceived;
    /**
     * Counts every onResume; its parity decides when a query may start.
     */
    public int resumeCount;

    {
        resultSent = Boolean.FALSE;
        callbackReceived = Boolean.FALSE;
        resumeCount = 0;
    }

    @Override
    public void release() {

    }

    @Override
    public void setupLayout() {
        // Without WeChat installed, nothing is launched: PE007 is reported and the page closes.
        if (!payManager.isWXAppInstalled()) {
            ErrorReporter.instance.report(ErrorCode.PE007.name(), "微信 未安装");
            PageStateHolder.instance.reset();
            finishAll();
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
            // 未配置主题时使用 Holo_InputMethod
            final int themeId = PageStateHolder.instance.theme;
            // A theme value of 0 means none is configured.
            setTheme(themeId == 0 ? android.R.style.Theme_Holo_InputMethod : themeId);
            // The map must still hold "wxAppId" and "miniOriginalId" here; both are read before
            // they are removed below.
            payManager.registerApp(payVoucherMap.get("wxAppId"), 0L);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = payVoucherMap.get("miniOriginalId"); // 填小程序原始id
            // Removing the WeChat-side keys and adding appId means only parameters meant for the
            // mini program go into the query string for type "8".
            payVoucherMap.remove("wxAppId");
            payVoucherMap.remove("miniOriginalId");
            payVoucherMap.put("appId", appId);
            if (!StringUtils.isBlank(PageStateHolder.instance.version)) {
                payVoucherMap.put("version", PageStateHolder.instance.version);
            }
            // Flag 2 selects preview, 1 selects test, and any other value selects release.
            if (PageStateHolder.instance.miniProgramEnvFlag == 2) {
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
            } else if (PageStateHolder.instance.miniProgramEnvFlag == 1) {
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
            } else {
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            }
            Log.d("paysdk", "MiniProgramPayActivity准备拉起小程序(MiniProgramEnvFlag:" + PageStateHolder.instance.miniProgramEnvFlag);
            // For type "8" the path is built from the remaining voucher entries; for type "10" it
            // comes ready-made from "miniPath". Any other type leaves req.path unset.
            if (StringUtils.isEquals(payType, "8")){
                // 将启动参数拼接为 key=value&key=value 形式
                StringBuilder queryBuilder = new StringBuilder();
                for (Map.Entry<String, String> entry : payVoucherMap.entrySet()) {
                    queryBuilder.append(entry.getKey());
                    queryBuilder.append("=");
                    queryBuilder.append(entry.getValue());
                    queryBuilder.append("&");
                }
                // Drops the trailing "&". For example {prepayId=p, appId=a} becomes
                // "prepayId=p&appId=a", though HashMap order is not fixed. The map is never empty
                // here because appId was just added.
                String queryString = queryBuilder.substring(0, queryBuilder.length() - 1);
                req.path = PathHelper.getHikePath() + "?" + queryString; //拉起小程序页面的可带参路径
            }else if (StringUtils.isEquals(payType, "10")){
                req.path = payVoucherMap.get("miniPath");
            }
            Log.d("paysdk", "MiniProgramPayActivity准备拉起小程序(path:" + req.path);
            ((DefaultPageView) pageView).hideLoading();
            boolean sent = payManager.sendReq(req);
            Log.d("paysdk", "MiniProgramPayActivity准备拉起小程序(sendResult:" + sent);
            // Set even if sendReq returned false, so a later resume will still query.
            resultSent = Boolean.TRUE;
        }
    }

    @Override
    public void createPresenter() {
        queryHelper = new QueryHelper(this, pageView);
    }

    @Override
    public void setupData() {
        miniAppId = extras.getString("appId");
        orderNo = extras.getString("mhtOrderNo");
        if (extras.containsKey("payVoucher")) {
            // Each branch maps differently named voucher keys onto the same "wxAppId" and
            // "miniOriginalId" keys that setupLayout reads. payType must already be set, which
            // onCreate does before init().
            if (StringUtils.isEquals(payType, "8")) {
                HashMap<String, String> hashMap = null;
                try {
                    JSONObject voucher = new JSONObject(extras.getString("payVoucher"));
                    HashMap<String, String> parsed = new HashMap<>(voucher.length());
                    parsed.put("wxAppId", voucher.getString("wxAppId"));
                    parsed.put("prepayId", voucher.getString("prepayId"));
                    parsed.put("sign", voucher.getString("sign"));
                    parsed.put("miniOriginalId", voucher.getString("miniOriginalId"));
                    hashMap = parsed;
                } catch (JSONException e) {
                    ErrorReporter.instance.report(e);
                }
                payVoucherMap = hashMap;

            } else if (StringUtils.isEquals(payType, "10")) {
                HashMap<String, String> hashMap = null;
                try {
                    JSONObject voucher = new JSONObject(extras.getString("payVoucher"));
                    HashMap<String, String> parsed = new HashMap<>(voucher.length());
                    parsed.put("wxAppId", voucher.getString("appId"));
                    parsed.put("miniOriginalId", voucher.getString("miniUser"));
                    parsed.put("miniPath", voucher.getString("miniPath"));
                    hashMap = parsed;
                } catch (JSONException e) {
                    ErrorReporter.instance.report(e);
                }
                payVoucherMap = hashMap;
            }
            Log.d("paysdk", "MiniProgramPayActivity准备拉起小程序(payVoucher:" + payVoucherMap);
            // Null when parsing failed or when the type matched neither branch.
            if (payVoucherMap == null) {
                ErrorReporter.instance.report(ErrorCode.PE005.name(), ErrorCode.PE005.getMessage());
                PageStateHolder.instance.reset();
                finishAll();
                return;
            }
            if (!payVoucherMap.containsKey("wxAppId")) {
                ErrorReporter.instance.report(ErrorCode.PE011.name(), ErrorCode.PE011.getMessage());
                PageStateHolder.instance.reset();
                finishAll();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        // payManager must exist before handleIntent and before init(), because setupLayout calls
        // it.
        payManager = WXAPIFactory.createWXAPI(this, null);
        appId = extras.getString("appId");
        payType = extras.getString("type");
        // Passes any WeChat response carried by the launching intent to onResp.
        payManager.handleIntent(getIntent(), this);
        Log.d("paysdk", "MiniProgramPayActivity准备拉起小程序(appid:" + appId);
        init();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current, and handleIntent sends the new WeChat response to
        // onResp.
        setIntent(intent);
        payManager.handleIntent(intent, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeCount++;
        // The query runs only on even resumes. With resumeCount 1 on the first resume nothing
        // happens; returning to the activity makes it 2, which starts a query if a request was
        // sent.
        if (resultSent && (resumeCount % 2 == 0)) {
            final Date startDate = new Date(System.currentTimeMillis());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean flag = true;
                    while (flag) {
                        //获取当前系统时间 与 开始时间 对比 超过300毫秒后主动查询
                        Date endDate = new Date(System.currentTimeMillis());
                        // Busy-polls the clock; after 300 ms it runs one query and exits. If
                        // callbackReceived becomes true first, the loop ends without querying.
                        if (endDate.getTime() - startDate.getTime() >= 300L) {
                            // 执行了主动查询
                            queryHelper.query(miniAppId, orderNo);
                            break;
                        }
                        //接收到微信小程序回调函数后退出 不在查询
                        if (callbackReceived) {
                            flag = false;
                        }

                    }
                }
            }).start();

        }
    }

    @Override
    public void onResponse(ResponseResult rr) {
        // Only trade query results are handled, through a new QueryCallback; other function codes
        // are ignored.
        switch (rr.funcode) {
            case QUERY_TRADE_RESULT:
                Logger.info("message = " + rr.toString());
                new QueryCallback().dispatch(rr);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp miniProgramEvent) {
        Logger.event(miniProgramEvent);
        // Only the mini program launch response is parsed. Any other type still falls through to
        // the reset and finish below.
        switch (miniProgramEvent.getType()) {
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                Log.d("paysdk", "MiniProgramPayActivity接收小程序回调信息");
                callbackReceived = Boolean.TRUE;
                String payload = ((WXLaunchMiniProgram.Resp) miniProgramEvent).extMsg;
                try {
                    JSONObject jsonObject = new JSONObject(payload);
                    // For type "8", payResult "fail" reports PE015 with errorMsg, "success" shows
                    // success, and any other value shows failure.
                    if (StringUtils.isEquals(payType, "8")){
                        String payResult = jsonObject.getString("payResult");//支付结果 success 支付成功 fail 支付失败
                        if(StringUtils.isEquals(payResult,"fail")){
                            String errorMsg = jsonObject.getString("errorMsg");//支付失败的错误信息
                            ErrorReporter.instance.report(ErrorCode.PE015.name(), errorMsg);
                        }else if (StringUtils.isEquals(payResult,"success")){
                            ErrorReporter.instance.showSuccess();
                        }else {
                            ErrorReporter.instance.showFailure();
                        }
                    }else if (StringUtils.isEquals(payType, "10")){
                        String errCode = jsonObject.getString("errCode");
                        if (StringUtils.isEquals(errCode,"0000")){
                            ErrorReporter.instance.showSuccess();
                        }else if(StringUtils.isEquals(errCode,"1000")) {
                            ErrorReporter.instance.showFailure();
                        }else {
                            String errStr = jsonObject.getString("errStr");
                            ErrorReporter.instance.report(ErrorCode.PE015.name(), errStr);
                        }
                    }
                } catch (JSONException e) {
                    ErrorReporter.instance.report(e);
                    e.printStackTrace();
                }
                break;
        }
        // Runs for every response, including after a JSON error, so the page always closes once
        // WeChat answers.
        Log.d("paysdk", "MiniProgramPayActivity接收微信响应完毕");
        PageStateHolder.instance.reset();
        finishAll();
    }

    /**
     * Handles the trade query started from onResume. Each of its outcomes hides the loading view,
     * reports, closes the page and resets PageStateHolder.
     */
    public class QueryCallback extends ResultHandler {

        @Override
        public void onSuccess(ResponseResult responseResult) {
            Logger.info("handleSuccess");
            // tradeStatus "A001" is shown as success and "A003" or "A004" as failure. Any other
            // value, including null, shows "查询失败".
            String tradeStatus = (String) responseResult.mask.get("tradeStatus");
            if ("A001".equals(tradeStatus)) {
                dismissProgress(MiniProgramPayActivity.this);
                ErrorReporter.instance.showSuccess();
                finishAll();
                PageStateHolder.instance.reset();
            } else if ("A003".equals(tradeStatus) || "A004".equals(tradeStatus)) {
                dismissProgress(MiniProgramPayActivity.this);
                ErrorReporter.instance.showFailure();
                finishAll();
                PageStateHolder.instance.reset();
            } else {
                dismissProgress(MiniProgramPayActivity.this);
                ErrorReporter.instance.showFailure("查询失败");
                finishAll();
                PageStateHolder.instance.reset();
            }
        }

        @Override
        public void onFailure(ResponseResult responseResult) {
            dismissProgress(MiniProgramPayActivity.this);
            ErrorReporter.instance.report(responseResult.errorCode, responseResult.respMsg);
            finishAll();
            PageStateHolder.instance.reset();
        }

        @Override
        public void onTimeout(ResponseResult responseResult) {
            Logger.info("查询超时");
            dismissProgress(MiniProgramPayActivity.this);
            ErrorReporter.instance.report(ErrorCode.PE002.name(), "微信交易查询超时");
            finishAll();
            PageStateHolder.instance.reset();
        }
    }

    /**
     * Static helper taking the activity explicitly, so the inner QueryCallback can call it. It
     * does nothing when no page view is set.
     */
    public static void dismissProgress(MiniProgramPayActivity miniProgramPayActivity) {
        DefaultPageView pageView = (DefaultPageView) miniProgramPayActivity.pageView;
        if (pageView != null) {
            pageView.hideLoading();
            Logger.info("微信通知进度条结束");
        }
    }
}
