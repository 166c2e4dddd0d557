/*
 * Handles the order-init reply. On success it rebuilds the request parameters from the reply's
 * fields and sends the voucher request through the page's presenter. Failures and time-outs go to
 * end, which records the error, calls finishAll on the page and clears the session's page in
 * front. VoucherHandler reuses end.
 */
package paysdk.plugin.core.handler;

import com.bramelio.plugin.presenter.PayMethodActivity;

import java.util.Map;

import paysdk.plugin.core.common.error.ErrorCode;
import paysdk.plugin.core.manager.error.ErrorReporter;
import paysdk.plugin.core.manager.page.PageStateHolder;
import paysdk.plugin.core.service.task.result.ResponseResult;
import xqj.hyj.xqj.xqk.hyj.FunCode;
import xqj.hyj.xqj.xqk.hyj.ServiceCode;
import xqj.hyj.xqj.xql.xql.hyk.ResultHandler;

/**
 * The order was set up (ORDER_INIT): asks for its pay voucher (VOUCHER_GET). A failure or time-out
 * of any pay-page request ends the session with its error.
 */
public class OrderInitHandler extends ResultHandler {
    public final PayMethodActivity activity;

    public OrderInitHandler(PayMethodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ResponseResult resp) {
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> e : resp.mask.entrySet()) {
            String key = e.getKey();
            // Reply-only fields and the old funcode and deviceType are dropped so that the values
            // appended below are the only ones. Every other field is passed on with its value as
            // received, giving for example appId=1&mhtOrderNo=2&funcode=…&deviceType=01.
            if (!key.equals("responseCode") && !key.equals("responseMsg") && !key.equals("signature")
                    && !key.equals("funcode") && !key.equals("deviceType")) {
                params.append(key).append('=').append(e.getValue()).append('&');
            }
        }
        params.append("funcode=").append(FunCode.VOUCHER_GET.getFuncode()).append("&deviceType=01");
        activity.payPresenter.requestSender.send(ServiceCode.REMOTE_SERVICE, FunCode.VOUCHER_GET,
                activity.payPresenter.pageView, new String[]{params.toString()});
    }

    @Override
    public void onFailure(ResponseResult resp) {
        end(resp.errorCode, resp.respMsg);
    }

    @Override
    public void onTimeout(ResponseResult resp) {
        // A time-out carries no server code, so PE002 is reported for it.
        end(ErrorCode.PE002.name(), ErrorCode.PE002.getMessage());
    }

    public void end(String code, String message) {
        ErrorReporter.instance.record(code, message);
        activity.finishAll();
        PageStateHolder.instance.reset();
    }
}
