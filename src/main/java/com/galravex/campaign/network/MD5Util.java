/*
 * Passes MD5 hashing for the campaign network code through to SignUtils, and keeps a DES key
 * string that setDesEcbKey replaces.
 */
package com.galravex.campaign.network;

import com.galravex.lib.network.SignUtils;

public final class MD5Util {
    /**
     * The module's DES key, set by ClaimGameRewardsManager.init.
     */
    private static String desEcbKey;

    private MD5Util() {
    }

    public static String md5(String data) {
        return SignUtils.md5(data);
    }

    public static void setDesEcbKey(String key) {
        desEcbKey = key;
    }
}
