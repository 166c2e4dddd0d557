/*
 * Holds the per-URL records built from network events and sends them as "http_request" reports.
 * Separate calls fill in each record's fields in any order, and a record method that finds no
 * entry creates one holding only its url. reportPending walks all entries, drops filtered URLs and
 * results not worth sending, and reports the rest. It clears a record's contents only when that
 * upload succeeds.
 */
package net.syrovel;

import android.util.Base64;

import apm.log.ApmLog;
import apm.log.OperationStatus;
import com.urlhttp.json.JsonConverter;
import com.galravex.apm.ApmManager;
import com.galravex.apm.ReportDataManager;
import crash.callback.StatusCodeReader;
import net.fendalix.ReportUploader;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RequestStats {

    /**
     * Values are mutable maps that the report callback may clear later, so a record can stay here
     * as an empty map.
     */
    public final Map<String, Map<String, Object>> requestInfoByUrl = new HashMap<>();
    /**
     * Connect start times in milliseconds per URL; these classes never remove entries from this
     * map.
     */
    public final Map<String, Long> connectStartTimes = new HashMap<>();

    public RequestStats(String tag) {
    }

    /** 记录服务器 IP 和响应时长 */
    public void recordServiceIp(String url, String ip) {
        Map<String, Object> info = requestInfoByUrl.get(url);
        if(info==null){
            info = new HashMap<>();
            info.put("url", url);
            requestInfoByUrl.put(url, info);
        }
        info.put("service_ip", ip);
        Long start = connectStartTimes.get(url);
        // Example: a connect start of 1000 ms with now at 1250 ms gives 250; no stored start gives
        // 0.
        info.put("response_time", start != null ? System.currentTimeMillis() - start : 0);
    }

    /** 记录请求体和 Header */
    public void recordRequestInfo(String url, String body, Map<String, List<String>> header) {
        Map<String, Object> info = requestInfoByUrl.get(url);
        if(info==null){
            info = new HashMap<>();
            info.put("url", url);
            requestInfoByUrl.put(url, info);
        }
       if (body != null) {
            // 对body进行长度限制
            int maxBodyLength = 1024;  // 限制为1KB以内
            // Example: a 3000-character body keeps its first 1024 chars; the limit counts chars,
            // so the UTF-8 bytes can exceed 1024.
            String truncatedBody = body.length() > maxBodyLength
                    ? body.substring(0, maxBodyLength)
                    : body;

            // 仅在有body时才编码
            String encodedBody = Base64.encode(
                    truncatedBody.getBytes(StandardCharsets.UTF_8),
                    Base64.NO_WRAP  // 明确指定不换行
            ) != null ? new String(Base64.encode(
                    truncatedBody.getBytes(StandardCharsets.UTF_8),
                    Base64.NO_WRAP
            )) : "";
            info.put("request_body", encodedBody);
        } else {
            info.put("request_body", "");
        }
        // Header 序列化
        if (header != null && !header.isEmpty()) {
            // Headers go to JSON as lists per name; a null or empty map stores "".
            info.put("request_header", JsonConverter.objectToJson(header));
        } else {
            info.put("request_header", "");
        }
    }

    /** 上报未完成记录 */
    public final void reportPending() {
        // Without records there is nothing to walk, so the method returns at once.
        if (requestInfoByUrl.isEmpty()) return;

        // 使用迭代器 + Map.Entry 安全删除
        Iterator<Map.Entry<String, Map<String, Object>>> it = requestInfoByUrl.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Map<String, Object>> entry = it.next();
            String url = entry.getKey();
            Map<String, Object> info = entry.getValue();

            // Empty records are kept but skipped, which is how records cleared after a successful
            // report stay in the map without being sent twice.
            if (info == null || info.isEmpty()) {
                continue;
            }

            // 过滤不需要上报的 URL
            if (ReportDataManager.get().reportFilter(url)) {
                it.remove(); // 安全删除
                // Clearing empties the same map the listener still refers to, not a copy.
                info.clear();
                continue;
            }

            // 判断是否需要上报
            int statusCode = StatusCodeReader.readStatusCode(info);
            // Example: status 404, 0 or -1 is reported unless its URL was filtered; status 200 is
            // dropped only when the gate is off and APM init is DONE.
            boolean needReport = (statusCode <= 0 || statusCode >= 400)
                    || ReportGate.InstanceHolder.instance.enabled
                    || ApmManager.initStatus() != OperationStatus.DONE;

            if (!needReport) {
                // 不需要上报也删除
                it.remove();
                info.clear();
                continue;
            }
            // 上报数据
            ApmLog.info("report:"+url);
            // The record stays in the map during the upload: success clears it in place, while
            // failure leaves it whole, so a later reportPending on these stats can send it again.
            ReportDataManager.get().reportSingleData("http_request", info, new ReportUploader.ReportCallback()  {
                @Override
                public void onSuccess() {
                    info.clear();
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }
}
