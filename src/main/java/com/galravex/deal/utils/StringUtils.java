package com.galravex.deal.utils;

import java.security.SecureRandom;

public final class StringUtils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private StringUtils() {
    }

    /**
     * A nonce of the given length drawn from [a-zA-Z0-9].
     */
    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Appends a "key=value" parameter to the url, after "?" or, when the url has a query, "&".
     */
    public static String urlParam(String url, String param) {
        return url + (url.contains("?") ? "&" : "?") + param;
    }
}
