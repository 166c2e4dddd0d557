package paylib.plugin.core.model.query.wechat;

import android.app.Activity;

import paysdk.plugin.core.pay.PayPresenterBase;
import paysdk.plugin.core.view.PageView;
import xqj.hyj.xqj.xqk.hyj.FunCode;
import xqj.hyj.xqj.xqk.hyj.ServiceCode;

/**
 * Asks the pay server for an order's trade status (MQ001); the page gets the result in onResponse
 * with tradeStatus in the mask.
 */
public class QueryHelper extends PayPresenterBase {
    public QueryHelper(Activity page, PageView pageView) {
        super(page, pageView);
    }

    public void query(String appId, String mhtOrderNo) {
        String params = "appId=" + appId + "&mhtOrderNo=" + mhtOrderNo + "&funcode="
                + FunCode.QUERY_TRADE_RESULT.getFuncode() + "&deviceType=01";
        requestSender.send(ServiceCode.REMOTE_SERVICE, FunCode.QUERY_TRADE_RESULT, pageView, new String[]{params});
    }
}
