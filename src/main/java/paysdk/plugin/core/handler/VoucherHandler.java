/*
 * Takes the voucher reply and picks the next step from the pay page's channel code. The WeChat web
 * or bank channel and the mini-program channel each open their own activity with fields copied
 * from the reply. Alipay runs its SDK on a new thread and reports its outcome here. Any other
 * channel ends the session with PE015.
 */
package paysdk.plugin.core.handler;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.bramelio.plugin.inner_plugin.miniprogram.activity.MiniProgramPayActivity;
import com.bramelio.plugin.inner_plugin.wechatwp.activity.WeChatNotifyActivity;
import com.bramelio.plugin.presenter.PayMethodActivity;

import java.util.HashMap;
import java.util.Map;

import paysdk.plugin.core.common.error.ErrorCode;
import paysdk.plugin.core.manager.error.ErrorReporter;
import paysdk.plugin.core.manager.page.PageStateHolder;
import paysdk.plugin.core.service.task.result.ResponseResult;
import paysdk.plugin.core.view.DefaultPageView;
import xqj.hyj.xqj.xqk.hyj.PayChannel;

/**
 * The pay voucher is there (VOUCHER_GET): hands the payment to the channel the pay page was
 * opened for, with the reply's fields (mask): appId, mhtOrderNo, tn (pay link or Alipay order
 * string), respOutputType, type and payVoucher (mini program).
 */
public class VoucherHandler extends OrderInitHandler {

    public VoucherHandler(PayMethodActivity activity) {
        super(activity);
    }

    @Override
    public void onSuccess(ResponseResult resp) {
        HashMap<String, String> mask = resp.mask;
        String channel = activity.payChannelType;
        // The loading dialog is closed first on every path, but only when it is the plugin's own
        // DefaultPageView; any other PageView is left untouched.
        if (activity.pageView instanceof DefaultPageView) {
            ((DefaultPageView) activity.pageView).hideLoading();
        }
        // Codes are compared with the known code on the left, so a null payChannelType falls
        // through to the PE015 branch.
        if (PayChannel.WECHAT_WAPORBANK_PAY.getCode().equals(channel)) {
            Intent intent = new Intent(activity, WeChatNotifyActivity.class);
            // Missing reply fields become null extras rather than errors.
            intent.putExtra("appId", mask.get("appId"));
            intent.putExtra("mhtOrderNo", mask.get("mhtOrderNo"));
            intent.putExtra("tn", mask.get("tn"));
            intent.putExtra("respOutputType", mask.get("respOutputType"));
            activity.startActivity(intent);
        } else if (PayChannel.WECHAT_PLUGIN_PAY.getCode().equals(channel)) {
            Intent intent = new Intent(activity, MiniProgramPayActivity.class);
            intent.putExtra("appId", mask.get("appId"));
            intent.putExtra("mhtOrderNo", mask.get("mhtOrderNo"));
            intent.putExtra("type", mask.get("type"));
            intent.putExtra("payVoucher", mask.get("payVoucher"));
            activity.startActivity(intent);
        } else if (PayChannel.ALIPAY.getCode().equals(channel)) {
            payWithAlipay(activity, mask.get("tn"));
        } else {
            end(ErrorCode.PE015.name(), "不支持的支付渠道: " + channel);
        }
    }

    /** Alipay's PayTask blocks, so it runs on a worker thread; its resultStatus ends the session. */
    public void payWithAlipay(final Activity page, final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(page).payV2(orderInfo, true);
                // A null result map is tolerated: status and memo become null, and the outcome
                // falls to the failure branch.
                final String status = result == null ? null : result.get("resultStatus");
                final String memo = result == null ? null : result.get("memo");
                page.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 9000 reports success and 6001 a cancel. Any other status, for example
                        // 4000 or null, is recorded as PE004 with Alipay's memo, or with PE004's
                        // own message when the memo is null or empty.
                        if ("9000".equals(status)) {
                            ErrorReporter.instance.reportSuccess();
                        } else if ("6001".equals(status)) {
                            ErrorReporter.instance.reportCancel();
                        } else {
                            ErrorReporter.instance.record(ErrorCode.PE004.name(),
                                    memo == null || memo.isEmpty() ? ErrorCode.PE004.getMessage() : memo);
                        }
                        // The session is torn down on the UI thread after the report, in the same
                        // order end uses.
                        activity.finishAll();
                        PageStateHolder.instance.reset();
                    }
                });
            }
        }).start();
    }
}
