/*
 * Signing helpers: buildQueryString turns a map into a sorted key=value string, and hmacSha1Hex
 * hashes such a string with a key into lowercase hex.
 */
package sdk.trading.core.base.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtil {
  public SignUtil() {
  }

  public static String hmacSha1Hex(String data, String key) {
    try {
      byte[] dataBytes = data.getBytes(StandardCharsets.UTF_8);
      byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
      // An empty key yields an empty string rather than a digest, since SecretKeySpec rejects
      // empty keys.
      if (keyBytes != null && keyBytes.length != 0) {
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "HmacSHA1");
        Mac mac = Mac.getInstance(keySpec.getAlgorithm());
        mac.init(keySpec);
        byte[] digest = mac.doFinal(dataBytes);
        StringBuilder hex = new StringBuilder();

        for(int i = 0; digest != null && i < digest.length; ++i) {
          // Masking with 255 turns a signed byte into 0..255, so -1 becomes "ff"; single digits
          // get a leading zero, so 10 becomes "0a", and the 20-byte digest always gives 40
          // characters.
          String part = Integer.toHexString(digest[i] & 255);
          if (part.length() == 1) {
            hex.append('0');
          }

          hex.append(part);
        }

        return hex.toString();
      } else {
        return "";
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Keys are sorted and joined as key=value with &, with the trailing & removed; an array value is
   * written as quoted items in brackets. For {b=2, a=[x, y]} the result is a=["x","y"]&b=2.
   * Returns null for an empty map, writes null values as "null" and needs String keys.
   */
  public static String buildQueryString(Map<String, Object> params) {
    StringBuffer result = new StringBuffer();
    ArrayList keys = new ArrayList();
    if (params.isEmpty()) {
      return null;
    } else {
      TreeSet sortedKeys = new TreeSet();
      sortedKeys.addAll(params.keySet());
      keys.addAll(sortedKeys);
      Collections.sort(keys);
      Iterator iterator = keys.iterator();

      while(iterator.hasNext()) {
        String key = (String)iterator.next();
        Object value = params.get(key);
        boolean isArray = value instanceof Object[];
        if (isArray) {
          String arrayText;
          if (isArray) {
            Object[] items = (Object[])value;
            StringBuffer arrayBuffer = new StringBuffer();
            arrayBuffer.append("[");
            int count = items.length;

            for(int i = 0; i < count; ++i) {
              Object item = items[i];
              arrayBuffer.append("\"").append(item).append("\"").append(",");
            }

            if (count > 0) {
              arrayBuffer.deleteCharAt(arrayBuffer.length() - 1);
            }
            arrayBuffer.append("]");
            arrayText = arrayBuffer.toString();
          } else {
            arrayText = value.toString();
          }
          result.append(key + "=" + arrayText + "&");
        } else {
          result.append(key + "=" + value + "&");
        }
      }

      result.deleteCharAt(result.length() - 1);
      return result.toString();
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
