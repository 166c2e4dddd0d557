/*
 * Signing helpers: buildQueryString joins a map into key=value pairs in sorted key order, and
 * hmacSha1 returns a lowercase hex HMAC-SHA1 of a string under a UTF-8 key.
 */
package logging;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用于生成请求参数签名的工具类
 */
public class RequestSigner {

    /**
     * 生成HMAC-SHA1签名
     * @param data 待签名数据
     * @param key  密钥
     * @return 签名后的十六进制字符串，密钥为空时返回空串
     */
    public static String hmacSha1(String data, String key) {
        try {
            byte dataBytes[];
            byte bytes[];
            // bytes first holds the key, then the signature.
            dataBytes = data.getBytes(StandardCharsets.UTF_8);
            bytes = key.getBytes(StandardCharsets.UTF_8);
            // An empty key returns an empty string before SecretKeySpec is built, because
            // SecretKeySpec rejects an empty key.
            if (bytes == null || bytes.length == 0) {
                return "";
            }
            SecretKeySpec sk = new SecretKeySpec(bytes, "HmacSHA1");
            Mac mac = Mac.getInstance(sk.getAlgorithm());
            mac.init(sk);
            bytes = mac.doFinal(dataBytes);
            StringBuilder builder = new StringBuilder();
            if (bytes != null) {
                for (int i = 0; i < bytes.length; i++) {
                    // Masking with 255 maps a signed byte into the range 0 to 255, and a single
                    // digit gets a leading zero, so byte -16 gives f0 and byte 10 gives 0a.
                    String ch = Integer.toHexString(bytes[i] & 255);
                    if (ch.length() == 1) {
                        builder.append('0');
                    }
                    builder.append(ch);
                }
            }
            return builder.toString();
        } catch (Throwable th) {
            // Checked exceptions from the crypto calls come out unwrapped and undeclared.
            throw sneakyThrow(th);
        }
    }

    /**
     * 构建请求参数字符串
     * @param params 请求参数map
     * @return 构建好的查询字符串
     */
    public static String buildQueryString(Map<String, Object> params) {
        StringBuffer sb = new StringBuffer();
        ArrayList<String> arrayList = new ArrayList<>();
        // An empty map returns null, not an empty string.
        if (params.isEmpty()) {
            return null;
        }
        TreeSet<String> treeSet = new TreeSet();
        treeSet.addAll(params.keySet());
        arrayList.addAll(treeSet);
        // Keys come out in natural String order, so {b=1, a=2} yields a=2&b=1; a null key makes
        // the TreeSet throw.
        Collections.sort(arrayList);
        for (String key : arrayList) {
            Object value = params.get(key);
            // Object arrays become key=["x","y"]; primitive arrays are not Object[] and take the
            // plain branch.
            if (value instanceof Object[]) {
                StringBuilder q = new StringBuilder();
                q.append(key + "=");
                Object[] values = (Object[]) value;
                // 数组值拼成 ["a","b"] 的形式
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("[");
                for (Object obj : values) {
                    stringBuffer.append("\"").append(obj).append("\"").append(",");
                }
                // Only a non-empty array has a trailing comma to drop, so an empty array gives
                // key=[].
                if (values.length > 0) {
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                }
                stringBuffer.append("]");
                q.append(stringBuffer.toString()).append("&");
                sb.append(q.toString());
            } else {
                // A null value is written as key=null.
                sb.append(key + "=" + value + "&");
            }
        }
        // Every pair ends with &, and the map is non-empty, so this drops exactly one trailing &.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * 不声明地抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the Throwable propagates unchanged.
        throw (T) thrown;
    }

}
