/*
 * Builds the structured log request: the APM URL from the statistics parameters, path
 * "/structuredlog", a topic id query and a fixed "x-cos-apm" header.
 */
package net.fendalix;

import com.galravex.lib.network.net.AbsBaseRequest;

import java.util.HashMap;
import java.util.Map;

public class StructuredLogRequest extends AbsBaseRequest {
    @Override
    public String setUrl() {
        return "/structuredlog";
    }

    @Override
    public String setBaseUrl() {
        return statisticsParameter.getApmUrl();
    }

    @Override
    public String appendUrl() {
        // With topic id 42 the appended query is "?topic_id=42".
        return "?topic_id=" + statisticsParameter.getTencentTopicIdApm();
    }

    @Override
    public Map<String, String> addRequestHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-cos-apm", "1");
        return headers;
    }
}
