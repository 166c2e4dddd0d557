/*
 * Handles the result of one crash-log upload. The constructor records the policy's endpoint in
 * ReportDataManager. On success the object key, endpoint and file name are reported as a "crash"
 * record through ReportDataManager, with a ReportUploadListener for the outcome. A 401 marks the
 * token for refresh and hands the file back to the uploader.
 */
package net.fendalix;

import com.galravex.apm.ReportDataManager;
import com.galravex.apm.bean.UploadFilePolicy;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.bean.ResponseBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import apm.log.ApmLog;

/**
 * Result of one crash-log upload: on success the crash is reported (the log is deleted once the
 * report is in, ReportUploadListener); on 401 the log goes again after a new token.
 */
public class FileUploadCallback extends AbsBaseRequest.CallBack {
    public final ReportUploader uploader;
    public final File file;
    public final UploadFilePolicy policy;
    public final String objectKey;

    public FileUploadCallback(ReportUploader uploader, File file, UploadFilePolicy policy, String objectKey) {
        this.uploader = uploader;
        this.file = file;
        this.policy = policy;
        this.objectKey = objectKey;
        // A policy without an endpoint adds nothing to the endpoint list.
        if (policy.endpoint != null) {
            ReportDataManager.get().uploadEndpoints.add(policy.endpoint);
        }
    }

    @Override
    public void onRequestSuccess(Object result) {
        super.onRequestSuccess(result);
        ApmLog.debug("uploadFile,onRequestSuccess:" + file.getName());
        Map<String, Object> info = new HashMap<>();
        info.put("object_key", objectKey);
        info.put("endpoint", policy.endpoint);
        info.put("file_name", file.getName());
        ReportDataManager.get().reportSingleData("crash", info, new ReportUploadListener(this, info));
    }

    @Override
    public void onRequestDefeat(ResponseBean data) {
        super.onRequestDefeat(data);
        ApmLog.debug("uploadFile,onRequestDefeat,data:" + data);
        if (data != null && data.getCode() == 401) {
            // With the flag set, the uploader's hasToken() is false, so the file is queued and a
            // new token is fetched before it goes again; other failure codes are only logged, with
            // no retry here.
            ReportDataManager.get().mIsRefreshToken = true;
            uploader.uploadCrashFiles(new File[]{file});
        }
    }
}
