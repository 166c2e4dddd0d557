package sdk.trading.core.base.util;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class HttpUtil {
    private HttpUtil() {
    }

    /**
     * The duration in milliseconds; a negative or too large duration, or a non-zero one that
     * rounds to 0, is refused.
     */
    public static int checkDuration(long duration, TimeUnit unit) {
        if (duration < 0) {
            throw new IllegalArgumentException("duration < 0");
        }
        long millis = unit.toMillis(duration);
        if (millis > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("duration too large");
        }
        if (millis == 0 && duration > 0) {
            throw new IllegalArgumentException("duration too small");
        }
        return (int) millis;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Puts the header; an existing value stays unless replace is true.
     */
    public static void putHeader(Map<String, String> headers, String key, String value, boolean replace) {
        if (replace || !headers.containsKey(key)) {
            headers.put(key, value);
        }
    }
}
