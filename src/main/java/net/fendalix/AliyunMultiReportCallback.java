/*
 * Logs the outcome of a multi-record report request to the debug log, tagged "aly", after the base
 * callback has handled it; it notifies no listener and keeps no state.
 */
package net.fendalix;

import apm.log.ApmLog;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.bean.ResponseBean;

public class AliyunMultiReportCallback extends AbsBaseRequest.CallBack {

    public AliyunMultiReportCallback(
            ReportUploader uploader
    ) {
    }

    @Override
    public void onRequestDefeat(ResponseBean data) {
        super.onRequestDefeat(data);
        ApmLog.debug("reportMultiData,aly,onRequestDefeat,data:" + data);
    }

    @Override
    public void onRequestSuccess(Object result) {
        super.onRequestSuccess(result);
        ApmLog.debug("reportMultiData,aly,onRequestSuccess,data:" + result);
    }
}
