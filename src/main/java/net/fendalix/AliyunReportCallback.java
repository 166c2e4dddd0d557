/*
 * Handles the result of a single-record report request. It logs the outcome and passes success or
 * failure to the optional caller callback. A 401 failure also triggers a token refresh through the
 * uploader.
 */
package net.fendalix;

import apm.log.ApmLog;
import com.galravex.apm.ReportDataManager;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.bean.ResponseBean;

public class AliyunReportCallback extends AbsBaseRequest.CallBack {
    public final ReportUploader uploader;
    public final ReportUploader.ReportCallback callback;

    public AliyunReportCallback(
            ReportUploader uploader,
            ReportUploader.ReportCallback callback
    ) {
        this.uploader = uploader;
        this.callback = callback;
    }

    @Override
    public void onRequestDefeat(ResponseBean data) {
        super.onRequestDefeat(data);
        ApmLog.debug("reportSingleData,aly,onRequestDefeat,data:" + data);
        // The caller callback is optional; with null only the log line and the 401 check run.
        if (callback != null) {
            callback.onFailure();
        }
        // The failure callback has already run when a 401 sets the shared refresh flag and asks
        // the uploader for a new upload policy; a null response skips the refresh.
        if (data != null && data.getCode() == 401) {
            ReportDataManager.get().mIsRefreshToken = true;
            uploader.refreshUploadPolicy();
        }

    }

    @Override
    public void onRequestSuccess(Object result) {
        super.onRequestSuccess(result);
        ApmLog.debug("reportSingleData,aly,onRequestSuccess,data:" + result);
        if (callback != null) {
            callback.onSuccess();
        }

    }
}
