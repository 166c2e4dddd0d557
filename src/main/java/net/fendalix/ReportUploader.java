/*
 * Sends APM records to the log service and crash logs to their upload endpoint, both gated on a
 * stored StatisticsParameter. Without a usable token, records and files wait in lists guarded by
 * this object's lock, and refreshUploadPolicy fetches a token, allowing only one request at a time
 * through the fetching flag. onToken builds the Tencent or Aliyun parameter, stores it, clears the
 * refresh flag and drains both lists. A lone record goes through send with its own callback,
 * several go through sendBatch, and files go through uploadCrashFiles. Network calls are always
 * made outside the lock.
 */
package net.fendalix;

import com.galravex.apm.ReportDataManager;
import com.galravex.apm.bean.StsToken;
import com.galravex.apm.bean.TxToken;
import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.bean.StatisticsParameter;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.bean.ResponseBean;
import com.urlhttp.json.JsonConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apm.log.ApmLog;

/**
 * Sends the APM records to the log service (Tencent CLS form or Aliyun form) with the STS token
 * it fetches, and the crash logs to the upload endpoint named by the upload policy. Records that
 * wait for a token, or failed, are sent again once a new token has arrived.
 */
public class ReportUploader {

    /**
     * The caller's outcome hooks; Record also implements this so that the request callbacks report
     * to it.
     */
    public interface ReportCallback {
        void onSuccess();

        void onFailure();
    }

    /** Records waiting for a token, oldest first. */
    private final List<Record> unsent = new ArrayList<>();
    /** Crash logs waiting for a token. */
    private final List<File> crashFiles = new ArrayList<>();
    /**
     * True while a token request is in flight; onToken and onTokenFailed clear it, and
     * refreshUploadPolicy returns early while it is set.
     */
    private boolean fetching;

    public ReportUploader() {
    }

    public void reportSingleData(Map<String, Object> data, ReportCallback cb) {
        Record record = new Record(data, cb);
        // The choice is made under the lock but the send happens outside it; setting record to
        // null marks it as queued for onToken to send.
        synchronized (this) {
            if (!hasToken()) {
                unsent.add(record);
                record = null;
            }
        }
        if (record == null) {
            refreshUploadPolicy();
        } else {
            send(record);
        }
    }

    /** Uploads the crash logs (after the token, which the Tencent form needs). */
    public void uploadCrashFiles(File[] files) {
        synchronized (this) {
            // Same pattern as reportSingleData: without a token the files are queued and files is
            // nulled, so only a refresh follows.
            if (!hasToken()) {
                crashFiles.addAll(Arrays.asList(files));
                files = null;
            }
        }
        if (files == null) {
            refreshUploadPolicy();
        } else {
            // With a token, the upload policy is requested first, and UploadFilePolicyCallback
            // receives the files to upload with it.
            UploadPolicyRequest request = new UploadPolicyRequest();
            request.setCallBack(new UploadFilePolicyCallback(this, files));
            request.sendPostRequest(tokenParams());
        }
    }

    /** Fetches a new STS token; the waiting records and crash logs go out when it arrives. */
    public void refreshUploadPolicy() {
        synchronized (this) {
            // A request already in flight will drain anything queued now when its onToken runs.
            // After onTokenFailed the queues just wait for the next call that triggers a fetch.
            if (fetching) {
                return;
            }
            fetching = true;
        }
        StsTokenRequest request = new StsTokenRequest();
        request.setCallBack(new TokenCallback(this));
        request.sendPostRequest(tokenParams());
    }

    private boolean hasToken() {
        // A token counts as present only when no refresh is pending and a parameter is stored for
        // the main app id.
        return !ReportDataManager.get().mIsRefreshToken && parameter() != null;
    }

    private static StatisticsParameter parameter() {
        return GMSDKUtil.INSTANCE.getStatisticParameter(SDKConstant.INSTANCE.getMAIN_APP_ID());
    }

    private static Map<String, Object> tokenParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", SDKConstant.INSTANCE.getMAIN_APP_ID());
        params.put("platform", GMSDKUtil.INSTANCE.getReportPlatform(SDKConstant.INSTANCE.getMAIN_APP_ID()).getValue());
        return params;
    }

    void onToken(StsToken token) {
        // A token that names no platform falls back to the platform already configured for the
        // main app.
        String platform = token.platform != null ? token.platform
                : GMSDKUtil.INSTANCE.getReportPlatform(SDKConstant.INSTANCE.getMAIN_APP_ID()).getValue();
        String endpoint = text(token.endpoint);
        String apmUrl = endpoint.startsWith("http") ? endpoint : "https://" + endpoint;
        StatisticsParameter parameter;
        if (StatisticsParameter.Platform.TENCENT.getValue().equals(platform)) {
            // Missing credentials become an empty TxToken, so text() yields "" for each field
            // instead of a NullPointerException.
            TxToken credentials = token.credentials != null ? token.credentials : new TxToken();
            parameter = new StatisticsParameter(StatisticsParameter.Platform.TENCENT, text(credentials.token), "",
                    text(token.logStore), text(token.logStore), text(credentials.tmpSecretId),
                    text(credentials.tmpSecretKey), apmUrl);
        } else {
            parameter = new StatisticsParameter(StatisticsParameter.Platform.ALI, text(token.securityToken),
                    text(token.accessKeyId), text(token.accessKeySecret), text(token.project), text(token.logStore),
                    text(token.logStore), endpoint, text(token.expiration), apmUrl);
        }
        // The parameter is stored before the flag is cleared below, so hasToken() is already true
        // by the time the drained files reach uploadCrashFiles.
        GMSDKUtil.INSTANCE.putStatisticParameter(SDKConstant.INSTANCE.getMAIN_APP_ID(), parameter);
        ReportDataManager.get().mReportPlatform = parameter.getReportPlatform().getValue();
        List<Record> records;
        File[] files;
        // The queues are copied and cleared under the lock so that sending happens outside it, and
        // a failure that re-queues a record cannot land in a list being read.
        synchronized (this) {
            fetching = false;
            ReportDataManager.get().mIsRefreshToken = false;
            records = new ArrayList<>(unsent);
            unsent.clear();
            files = crashFiles.toArray(new File[0]);
            crashFiles.clear();
        }
        // One record keeps its own callback through send; with several, sendBatch receives the
        // records but their callbacks are not passed on.
        if (records.size() == 1) {
            send(records.get(0));
        } else if (!records.isEmpty()) {
            sendBatch(records);
        }
        if (files.length > 0) {
            uploadCrashFiles(files);
        }
    }

    synchronized void onTokenFailed() {
        fetching = false;
    }

    private void send(Record record) {
        // parameter() is non-null here, because send runs only after hasToken() passed or after
        // onToken stored a parameter.
        if (parameter().getReportPlatform() == StatisticsParameter.Platform.TENCENT) {
            StructuredLogRequest request = new StructuredLogRequest();
            request.setCallBack(new TencentReportCallback(this, record));
            request.sendPostRequest(record.data);
        } else {
            AliyunLogRequest request = new AliyunLogRequest(record.data);
            request.setCallBack(new AliyunReportCallback(this, record));
            // The request's own form is sent, so the form that AliyunLogRequest signs is the same
            // one that goes out.
            request.sendPostRequest(request.form);
        }
    }

    /** Several records in one request; its result is only logged. */
    private void sendBatch(List<Record> records) {
        if (parameter().getReportPlatform() == StatisticsParameter.Platform.TENCENT) {
            List<Map<String, Object>> logs = new ArrayList<>();
            for (Record record : records) {
                logs.add(record.data);
            }
            Map<String, Object> batch = new HashMap<>();
            batch.put("logs", logs);
            StructuredLogRequest request = new StructuredLogRequest();
            request.setCallBack(new TencentMultiReportCallback(this));
            request.sendPostRequest(batch);
        } else {
            // The Aliyun batch turns each record into a JSON string and passes a String array,
            // which AliyunLogRequest keeps as is; the Tencent batch sends the maps themselves.
            String[] logs = new String[records.size()];
            for (int i = 0; i < logs.length; i++) {
                logs[i] = JsonConverter.objectToJson(records.get(i).data);
            }
            Map<String, Object> batch = new HashMap<>();
            batch.put("logs", logs);
            AliyunLogRequest request = new AliyunLogRequest(batch);
            request.setCallBack(new AliyunMultiReportCallback(this));
            request.sendPostRequest(request.form);
        }
    }

    /**
     * Maps null to "" so StatisticsParameter is never given null fields from a partial token.
     */
    private static String text(String value) {
        return value != null ? value : "";
    }

    /** One record and its caller's callback; a failed record waits for the next token. */
    private final class Record implements ReportCallback {
        final Map<String, Object> data;
        final ReportCallback callback;

        Record(Map<String, Object> data, ReportCallback callback) {
            this.data = data;
            this.callback = callback;
        }

        @Override
        public void onSuccess() {
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        public void onFailure() {
            ApmLog.debug("report failed, kept for the next token: " + data.get("type"));
            synchronized (ReportUploader.this) {
                // Caps this path at 100: with 100 waiting, the oldest is dropped before this one
                // is added, leaving 100. reportSingleData adds to the list without a cap.
                if (unsent.size() >= 100) {
                    unsent.remove(0);
                }
                unsent.add(this);
            }
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    static class TokenCallback extends AbsBaseRequest.CallBack<ResponseBean<StsToken>> {
        final ReportUploader uploader;

        TokenCallback(ReportUploader uploader) {
            this.uploader = uploader;
        }

        @Override
        public void onRequestSuccess(ResponseBean<StsToken> result) {
            // A success reply with no body or no data counts as a failure, so fetching is still
            // cleared and a later refresh can run.
            if (result != null && result.getData() != null) {
                uploader.onToken(result.getData());
            } else {
                uploader.onTokenFailed();
            }
        }

        @Override
        public void onRequestDefeat(ResponseBean<?> data) {
            ApmLog.debug("stsToken,onRequestDefeat,data:" + data);
            uploader.onTokenFailed();
        }
    }
}
