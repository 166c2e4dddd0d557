package com.bramelio.plugin.utils;

import java.util.HashMap;

/**
 * String helpers of the pay plugin.
 */
public final class StringUtils {

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Splits "k=v&k=v" at each '&', then at the first '=' of each part (values keep any further
     * '='); values are not URL-decoded. A part without '=' is skipped when skipBad, else kept
     * with an empty value.
     */
    public static HashMap<String, String> parseFormString(String text, boolean skipBad) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (text == null) {
            return map;
        }
        for (String part : text.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                map.put(part.substring(0, eq), part.substring(eq + 1));
            } else if (!skipBad && part.length() > 0) {
                map.put(part, "");
            }
        }
        return map;
    }
}
