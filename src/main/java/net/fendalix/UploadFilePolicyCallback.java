/*
 * Receives the upload policy and, for each existing non-empty file, posts a form straight to the
 * policy's endpoint, while empty files are deleted locally instead. The shared report platform
 * picks the signing fields: "aliyun" adds access key id and signature, "tencent" adds a security
 * token and the q-sign fields, and any other value sends only policy, key and file. Each upload
 * gets its own FileUploadCallback carrying the uploader, file, policy and object key. A failed
 * policy request is only logged.
 */
package net.fendalix;

import apm.log.ApmLog;
import com.galravex.apm.ReportDataManager;
import com.galravex.apm.bean.UploadFilePolicy;
import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.bean.StatisticsParameter;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.bean.ResponseBean;
import crash.CrashReporter;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class UploadFilePolicyCallback extends AbsBaseRequest.CallBack<ResponseBean<UploadFilePolicy>> {
    public final ReportUploader uploader;
    public final File[] files;

    public UploadFilePolicyCallback(
            ReportUploader uploader,
            File[] files
    ) {
        this.uploader = uploader;
        this.files = files;
    }

    @Override
    public void onRequestDefeat(ResponseBean data) {
        super.onRequestDefeat(data);
        ApmLog.debug("uploadFilePolicyRequest,onRequestDefeat,data:" + data);
    }

    @Override
    public void onRequestSuccess(ResponseBean<UploadFilePolicy> result) {
        super.onRequestSuccess(result);
        ApmLog.debug("uploadFilePolicyRequest,onRequestSuccess,data:" + result);
        // Uploads start only for code 200, a non-null policy and a non-empty file array; otherwise
        // nothing is sent and the files stay on disk.
        if (result != null && result.getCode() == 200) {
            UploadFilePolicy policy = result.getData();
            if (policy != null && files != null && files.length != 0) {
                for (File file : files) {
                    // Null entries and files that no longer exist are skipped without any log.
                    if (file != null && file.exists()) {
                        if (file.length() <= 0L) {
                            // 空文件直接删除
                            CrashReporter.InstanceHolder.instance.deleteLocalCrashLog(file);
                        } else {
                            ApmLog.info("uploadCrashFile:" + file.getName());
                            // The main app's statistics parameters supply the tencent security
                            // token; if they are null the field is sent as an empty string.
                            StatisticsParameter statisticParameter = GMSDKUtil.INSTANCE.getStatisticParameter(SDKConstant.INSTANCE.getMAIN_APP_ID());
                            // A LinkedHashMap keeps insertion order, so the signing fields go
                            // first, then policy and key, and the file entry comes last.
                            Map<String, Object> formParams = new LinkedHashMap<>();
                            boolean isAliyun = "aliyun".equals(ReportDataManager.get().mReportPlatform);
                            String objectKey = "";
                            if (isAliyun) {
                                formParams.put("OSSAccessKeyId", policy.ossAccessKeyId);
                                formParams.put("Signature", policy.signature);
                            } else if ("tencent".equals(ReportDataManager.get().mReportPlatform)) {
                                formParams.put("x-cos-security-token",
                                        statisticParameter != null ? statisticParameter.getTencentToken() : "");
                                formParams.put("q-sign-algorithm", policy.qSignAlgorithm);
                                formParams.put("q-ak", policy.qAk);
                                formParams.put("q-key-time", policy.qKeyTime);
                                formParams.put("q-signature", policy.qSignature);
                            }
                            formParams.put("policy", policy.policy);
                            // The policy key is a template: key "crash/${filename}" with file
                            // "a.log" gives "crash/a.log", and a null template leaves the key as
                            // an empty string.
                            String keyTemplate = policy.key;
                            if (keyTemplate != null) {
                                objectKey = keyTemplate.replace("${filename}", file.getName());
                            }
                            formParams.put("key", objectKey);
                            formParams.put("file", file);
                            // Each file gets a fresh request, so the endpoint and callback are per
                            // upload; the callback receives the same objectKey that was put in the
                            // form.
                            FileUploadRequest request = new FileUploadRequest();
                            request.endpoint = policy.endpoint;
                            request.setCallBack(new FileUploadCallback(uploader, file, policy, objectKey));
                            request.sendFilePostRequest(formParams);
                        }
                    }
                }
            }
        }
    }
}
