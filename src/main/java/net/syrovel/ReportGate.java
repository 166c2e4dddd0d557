/*
 * Decides whether a request result should be reported, held as one shared instance.
 */
package net.syrovel;

import apm.log.OperationStatus;
import com.galravex.apm.ApmManager;

public class ReportGate {
    public static final class InstanceHolder {
        public static final ReportGate instance = new ReportGate();
    }

    public boolean enabled = false;   // 全局开关

    // 失败请求返回 true；成功请求看开关和初始化状态
    public boolean shouldReport(int code) {
        // Example: code 500 or -2 is always reported; code 200 only when enabled is true and APM
        // init is DONE.
        return code < 0 || code >= 400 || enabled && ApmManager.initStatus() == OperationStatus.DONE;
    }

}
