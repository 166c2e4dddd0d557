package net.fendalix;

import com.galravex.lib.network.net.AbsBaseRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import logging.RequestSigner;

/**
 * The Aliyun log form: POST apmUrl + /logstores/&lt;logstore&gt;/track, the record's fields as
 * strings (a batch as "logs", an array of JSON records), the STS token in x-acs-security-token
 * and "LOG &lt;AccessKeyId&gt;:&lt;hex HMAC-SHA1 of the sorted k=v&amp;... form, keyed by the
 * AccessKeySecret&gt;" in Authorization.
 */
public class AliyunLogRequest extends AbsBaseRequest {
    public final Map<String, Object> form = new TreeMap<>();

    public AliyunLogRequest(Map<String, Object> data) {
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object value = e.getValue();
            form.put(e.getKey(), value instanceof Object[] ? value : value == null ? "" : String.valueOf(value));
        }
        form.put("APIVersion", "0.6.0");
    }

    @Override
    public String setUrl() {
        return "/logstores/" + statisticsParameter.getAliYunLogStoreApm() + "/track";
    }

    @Override
    public String setBaseUrl() {
        return statisticsParameter.getApmUrl();
    }

    @Override
    public Map<String, String> addRequestHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-acs-security-token", statisticsParameter.getAliYunSecurityToken());
        headers.put("x-log-signaturemethod", "hmac-sha1");
        String sign = RequestSigner.hmacSha1(RequestSigner.buildQueryString(form), statisticsParameter.getAliYunAccessKeySecret());
        headers.put("Authorization", "LOG " + statisticsParameter.getAliYunAccessKeyId() + ":" + sign);
        return headers;
    }
}
