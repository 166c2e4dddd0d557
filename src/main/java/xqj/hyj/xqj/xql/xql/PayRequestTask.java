package xqj.hyj.xqj.xql.xql;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import paysdk.plugin.core.callback.ResultListener;
import paysdk.plugin.core.common.error.ErrorCode;
import paysdk.plugin.core.model.status.ResultStatus;
import paysdk.plugin.core.log.Logger;
import xqj.hyj.xqj.xqk.hyj.FunCode;
import xqj.hyj.xqj.xqk.hyj.ServiceCode;
import app.net.base.BaseHolder;
import app.net.base.ResultHolder;
import app.net.request.OrderRequest;
import app.net.request.PostRequest;
import paysdk.plugin.core.service.task.request.base.Requester;
import paysdk.plugin.core.service.task.result.ResponseResult;
import paysdk.plugin.core.view.DefaultPageView;
import paysdk.plugin.core.view.PageView;
import paysdk.support.android.app.ui.util.ActivityUtil;

public final class PayRequestTask extends AsyncTask<String, String, ResponseResult> {

    /**
     * The callback.
     */
    public ResultListener listener;
    public FunCode funcode;
    public ServiceCode serviceCode;

    /**
     * The holder.
     */
    public BaseHolder holder = null;

    /**
     * The progresscallback.
     */
    public PageView progressCallback;

    /**
     * Instantiates a new pay task.
     *
     * @param pCallback         the callback
     * @param serviceCode       the service code
     * @param pFuncode          the funcode
     * @param pProgresscallback the progresscallback
     */
    public PayRequestTask(ResultListener pCallback, ServiceCode serviceCode, FunCode pFuncode,
                    PageView pProgresscallback) {
        this.listener = pCallback;
        this.serviceCode = serviceCode;
        this.funcode = pFuncode;
        this.progressCallback = pProgresscallback;
        // doInBackground casts this holder to ResultHolder, so createHolder must return one for
        // this service code.
        holder = ActivityUtil.createHolder(this,serviceCode);
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        if (progressCallback != null) {
            // progressCallback must be a DefaultPageView, or the cast throws. Showing is skipped
            // if it is already visible, which avoids a second show call.
            if (!((DefaultPageView) progressCallback).isShowing()) {
                ((DefaultPageView) progressCallback).show();
            }
        }
    }

    @Override
    public final ResponseResult doInBackground(String... params) {
        // Runs off the main thread. A null funcode makes the switch throw.
        ResultHolder holder = (ResultHolder) this.holder;
        // Pick the request for the function code; other codes give no result
        Requester requester;
        switch (funcode) {
            case ORDER_INIT:
                requester = new PostRequest(holder.owner);
                break;
            case VOUCHER_GET:
                requester = new PostRequest(holder.owner);
                break;
            case SK001:
                requester = new OrderRequest(holder.owner);
                break;
            case QUERY_SK001_RESULT:
                requester = new PostRequest(holder.owner);
                break;
            case QUERY_TRADE_RESULT:
                requester = new PostRequest(holder.owner);
                break;
            // PREPAY_TRANS, EXCEPTION_SK and UNKNOWN_FUNCODE have no requester and end here with a
            // PE011 error result.
            default:
                Logger.error("\u672a\u77e5FUNCTION");
                ResponseResult unknown = new ResponseResult();
                unknown.status = ResultStatus.HANDLE_ERROR;
                unknown.errorCode = ErrorCode.PE011.name();
                unknown.respMsg = ErrorCode.PE011.getMessage();
                return unknown;
        }
        return requester.request(params);
    }

    @Override
    public final void onPostExecute(ResponseResult result) {
        super.onPostExecute(result);
        // doInBackground always gives a result. Results still marked
        // UNKNOWN_FUNCODE get this task's codes so the listener can tell which call answered.
        if (result.funcode == FunCode.UNKNOWN_FUNCODE) {
            result.service_code = serviceCode;
            result.funcode = funcode;
        }
        // AsyncTask calls this on the main thread, so the listener runs there too.
        listener.onResult(result);
    }

    @Override
    public final void onProgressUpdate(String... values) {
        if (progressCallback != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            // setMessage is queued on the main looper and runs after the current message finishes,
            // not immediately.
            handler.post(new ProgressRunnable(this, values));
        }
        super.onProgressUpdate(values);
    }

    /**
     * Publish.
     *
     * @param text the text
     */
    public final void publish(String text) {
        // ProgressRunnable reads only the first value, so one text per call is enough.
        publishProgress(text);
    }
}
