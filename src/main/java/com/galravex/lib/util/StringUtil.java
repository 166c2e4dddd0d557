/*
 * Reduces a string to its distinct characters, in the order each first appears.
 */
package com.galravex.lib.util;

import java.util.LinkedHashSet;
import java.util.Set;

public class StringUtil {

    /** The distinct characters of text in first-seen order ("0000-0000" gives "0-"). */
    public static String filter(String text) {
        if (text == null) return "";
        // LinkedHashSet drops repeats and keeps insertion order; null input gives an empty string.
        Set<Character> seen = new LinkedHashSet<>();
        for (char c : text.toCharArray()) seen.add(c);
        StringBuilder out = new StringBuilder();
        for (char c : seen) out.append(c);
        return out.toString();
    }
}
