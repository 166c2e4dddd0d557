package pay.plugin.core.util.codec;

import com.bramelio.plugin.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The pay server's k=v&k=v reply format and the text its signature covers.
 */
public final class Codec {

    public static Codec create() {
        return new Codec();
    }

    public static HashMap<String, String> parse(String reply) {
        return StringUtils.parseFormString(reply, true);
    }

    /** The fields other than "signature", sorted by key, as k=v joined by '&'. */
    public static String toSignString(HashMap<String, String> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(fields).entrySet()) {
            if ("signature".equals(e.getKey())) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        return text.toString();
    }
}
