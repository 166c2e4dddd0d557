/*
 * Sleeps the calling thread until 300 ms after the given start time, then switches to the page's
 * UI thread to send the trade-result query through its presenter, built from the page's pre-sign
 * string.
 */
package paysdk.plugin.core.handler;

import com.bramelio.plugin.presenter.PayMethodActivity;

import java.util.Date;

import xqj.hyj.xqj.xqk.hyj.FunCode;
import xqj.hyj.xqj.xqk.hyj.ServiceCode;

/**
 * Baidu wallet: 300 ms after the page resumes, asks the pay server for the trade result.
 */
public class BaiduPayRunnable implements Runnable {
    public final PayMethodActivity activity;
    public final Date start;

    public BaiduPayRunnable(PayMethodActivity activity, Date start) {
        this.activity = activity;
        this.start = start;
    }

    @Override
    public void run() {
        // For a start 100 ms ago, wait is 200 ms; for a start 1000 ms ago it is -700, so the query
        // goes out at once.
        long wait = start.getTime() + 300L - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                // An interrupt drops the query altogether.
                return;
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.payPresenter.requestSender.send(ServiceCode.REMOTE_SERVICE, FunCode.QUERY_TRADE_RESULT,
                        activity.payPresenter.pageView, new String[]{activity.preSignStr + "&funcode="
                                + FunCode.QUERY_TRADE_RESULT.getFuncode() + "&deviceType=01"});
            }
        });
    }
}
