/*
 * Describes a file upload POST whose whole target is the endpoint field, since the path is empty,
 * so endpoint must be set before sending.
 */
package net.fendalix;

import com.galravex.apm.ReportDataManager;
import com.galravex.lib.network.net.AbsBaseRequest;

import java.util.HashMap;
import java.util.Map;

public class FileUploadRequest extends AbsBaseRequest {

    /**
     * 上传地址
     */
    public String endpoint;

    @Override
    public String setUrl() {
        return "";
    }

    @Override
    public String setBaseUrl() {
        return endpoint;
    }

    @Override
    public Map<String, String> addRequestHeaders() {
        // The shared report platform decides the headers: "tencent" gets one header forbidding
        // overwrite of an existing object, and any other platform returns null.
        if ("tencent".equals(ReportDataManager.get().mReportPlatform)) {
            Map<String, String> headers = new HashMap<>();
            headers.put("x-cos-forbid-overwrite", "true");
            return headers;
        }
        return null;
    }
}
