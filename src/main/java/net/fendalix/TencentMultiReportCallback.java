/*
 * Logs the outcome of a multi-record report request to the debug log, tagged "txy", after the base
 * callback has handled it; it notifies no listener and keeps no state.
 */
package net.fendalix;

import apm.log.ApmLog;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.bean.ResponseBean;

public class TencentMultiReportCallback extends AbsBaseRequest.CallBack {
    public TencentMultiReportCallback(ReportUploader uploader) {}

    @Override
    public void onRequestDefeat(ResponseBean data) {
        super.onRequestDefeat(data);
        ApmLog.debug("reportMultiData,txy,onRequestDefeat,data:" + data);
    }

    @Override
    public void onRequestSuccess(Object result) {
        super.onRequestSuccess(result);
        ApmLog.debug("reportMultiData,txy,onRequestSuccess,data:" + result);

    }
}
