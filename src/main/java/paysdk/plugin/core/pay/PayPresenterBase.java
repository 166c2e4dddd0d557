package paysdk.plugin.core.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.net.URLDecoder;
import java.util.HashMap;

import paysdk.plugin.core.callback.ResultListener;
import paysdk.plugin.core.handler.contract.PageContract;
import paysdk.plugin.core.service.task.result.ResponseResult;
import paysdk.plugin.core.view.PageView;
import xqj.hyj.xqj.xqk.hyj.FunCode;
import xqj.hyj.xqj.xqk.hyj.ServiceCode;
import xqj.hyj.xqj.xql.xql.PayRequestTask;

/**
 * Sends a plugin page's requests (one PayRequestTask each) and hands every result back to the page.
 */
public class PayPresenterBase implements ResultListener {
    public final Activity page;
    public PageView pageView;
    public RequestSender requestSender = new RequestSender();

    public PayPresenterBase(Activity page, PageView pageView) {
        this.page = page;
        this.pageView = pageView;
    }

    @Override
    public void onResult(ResponseResult result) {
        ((PageContract) page).onResponse(result);
    }

    /**
     * Puts one parsed "key=value" pair of a pre-sign string into map; false when the part has no
     * '=' (still reading its key), which makes the whole string malformed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean putPair(StringBuilder value, boolean readingKey, String key, HashMap map, boolean decode) {
        if (readingKey) {
            return false;
        }
        String text = value.toString();
        if (decode) {
            try {
                text = URLDecoder.decode(text, "UTF-8");
            } catch (Exception e) {
                return false;
            }
        }
        map.put(key, text);
        return true;
    }

    /** Starts each request on the main looper (PayRequestTask shows its loading view there). */
    public final class RequestSender {
        public void send(final ServiceCode serviceCode, final FunCode funCode, final PageView pv, final String[] params) {
            Runnable start = new Runnable() {
                @Override
                public void run() {
                    new PayRequestTask(PayPresenterBase.this, serviceCode, funCode, pv).execute(params);
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                start.run();
            } else {
                new Handler(Looper.getMainLooper()).post(start);
            }
        }
    }
}
