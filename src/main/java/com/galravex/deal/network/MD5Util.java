/*
 * Delegates MD5 hashing for the deal network code to SignUtils.
 */
package com.galravex.deal.network;

import com.galravex.lib.network.SignUtils;

public final class MD5Util {
    private MD5Util() {
    }

    public static String md5(String data) {
        return SignUtils.md5(data);
    }
}
