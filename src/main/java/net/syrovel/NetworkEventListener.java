/*
 * Collects network data for one call into a RequestStats keyed by URL as the HTTP client fires its
 * events. callStart creates the record with URL and method, and the connect events time the
 * connection. The header event adds the encoded body and headers, and the response events set a
 * status code and body size. When the call ends or fails, all pending records go to reportPending.
 * Status -2 marks a failed request or response; -1 marks a successful response whose body lacks
 * the code, msg and data fields.
 */
package net.syrovel;

import android.text.TextUtils;

import com.urlhttp.Call;
import com.urlhttp.EventListener;
import com.urlhttp.Request;
import com.urlhttp.RequestBody;
import com.urlhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkEventListener extends EventListener {
    /**
     * The factory builds one listener per call, so these stats belong to that call alone.
     */
    public RequestStats stats = new RequestStats("urlHttp");

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        Request request = call.getRequest();
        String url = request.httpUrl.url;
        HashMap<String, Object> info = new HashMap<>();
        info.put("url", url);
        info.put("method", request.method);
        // Records are keyed by URL, so a second callStart for the same URL replaces the earlier
        // record.
        stats.requestInfoByUrl.put(url, info);
    }

    @Override
    public void connectStart(Call call) {
        super.connectStart(call);
        stats.connectStartTimes.put(call.getRequest().httpUrl.url, System.currentTimeMillis());
    }

    @Override
    public void connectEnd(Call call) {
        super.connectEnd(call);
        // The IP is stored as an empty string; this call also sets response_time from the stored
        // connect start, or 0 if none was stored.
        stats.recordServiceIp(call.getRequest().httpUrl.url,"");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        RequestBody body = request.requestBody;
        String requestBody = body != null ? body.bodyString() : "";
        stats.recordRequestInfo(request.httpUrl.url, requestBody, request.headers);

    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        // Reporting runs both here and in callFailed, so records are flushed whether the call ends
        // normally or not.
        stats.reportPending();
    }

    @Override
    public void responseBodyEnd(Call call, Response response) {
        super.responseBodyEnd(call, response);
        String url = call.getRequest().httpUrl.url;
        int code = response.code;
        String responseBody = response.body;
        Map<String, Object> info = stats.requestInfoByUrl.get(url);
        if (info != null) {
            // The size is the body string's character count, or 0 when the body is null.
            info.put("response_size", responseBody != null ? responseBody.length() : 0);
            // Below 400 with a non-empty body, a JSON object holding code, msg and data keeps the
            // status set at the headers event; anything else, unparsable text included, becomes
            // -1. Example: 200 with body "ok" becomes -1.
            if (code < 400 && !TextUtils.isEmpty(responseBody)) {
                try {
                    JSONObject json = new JSONObject(responseBody);
                    // 如果包含 code/msg/data 三个字段，则认为是正常接口
                    if (json.has("code") && json.has("msg") && json.has("data")) {
                        return;
                    }
                } catch (JSONException ignored) {
                }
                info.put("status_code", -1);
            }
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        String url = call.getRequest().httpUrl.url;
        Map<String, Object> info = stats.requestInfoByUrl.get(url);
        if (info != null) {
            // The raw HTTP code is stored first; responseBodyEnd may later replace it with -1.
            info.put("status_code", response.code);
        }
    }

    @Override
    public void responseFailed(Call call, IOException ioe) {
        super.responseFailed(call, ioe);
        String url = call.getRequest().httpUrl.url;
        Map<String, Object> info = stats.requestInfoByUrl.get(url);
        if (info != null) {
            // A failed response read is marked -2, which reportPending treats as worth reporting.
            info.put("status_code", -2);
        }
    }

    @Override
    public void callFailed(Call call, Throwable t) {
        super.callFailed(call, t);
        stats.reportPending();
    }

    @Override
    public void requestFailed(Call call, IOException ioe) {
        super.requestFailed(call, ioe);
        String url = call.getRequest().httpUrl.url;
        Map<String, Object> info = stats.requestInfoByUrl.get(url);
        if (info != null) {
            // A failed request write is marked -2, the same as a failed response.
            info.put("status_code", -2);
        }
    }
}
