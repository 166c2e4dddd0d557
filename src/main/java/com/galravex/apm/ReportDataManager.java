package com.galravex.apm;

import android.os.Build;

import com.galravex.apm.bean.ApmOptions;
import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.constant.SDKConstant;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import crash.CrashReporter;
import net.fendalix.ReportUploader;

/**
 * Builds the APM records (common fields plus the data) and hands them to the uploader.
 */
public class ReportDataManager {
    private static final ReportDataManager INSTANCE = new ReportDataManager();

    /** The APM's own request paths; they are never reported, which would loop. */
    private static final String[] OWN_PATHS = {"/api/v1/app/stsToken", "/api/v1/app/upolicy", "/structuredlog", "/logstores/"};

    public static ReportDataManager get() {
        return INSTANCE;
    }

    /** Set on a 401 until a new token has arrived; records wait meanwhile. */
    public volatile boolean mIsRefreshToken;
    /** "aliyun" or "tencent", from the token. */
    public volatile String mReportPlatform;
    /** Crash-file upload endpoints in use; never reported either. */
    public final Set<String> uploadEndpoints = ConcurrentHashMap.newKeySet();

    public boolean reportFilter(String url) {
        if (url == null) {
            return true;
        }
        for (String path : OWN_PATHS) {
            if (url.contains(path)) {
                return true;
            }
        }
        for (String endpoint : uploadEndpoints) {
            if (url.startsWith(endpoint)) {
                return true;
            }
        }
        return false;
    }

    public void reportSingleData(String type, Map<String, Object> info, ReportUploader.ReportCallback cb) {
        Map<String, Object> record = new LinkedHashMap<>(info);
        ApmOptions options = ApmManager.options;
        record.put("type", type);
        record.put("app_id", SDKConstant.INSTANCE.getMAIN_APP_ID());
        record.put("user_id", options != null ? options.userId : "");
        record.put("server_id", options != null ? options.serverId : "");
        record.put("sdk_version", GMSDKUtil.INSTANCE.getSDKVersionName());
        record.put("device_model", Build.MODEL);
        record.put("os_version", Build.VERSION.RELEASE);
        record.put("time", System.currentTimeMillis());
        CrashReporter.InstanceHolder.instance.uploader.reportSingleData(record, cb);
    }
}
