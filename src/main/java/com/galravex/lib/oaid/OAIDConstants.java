package com.galravex.lib.oaid;

/**
 * The OAID result: set by OaidHelper, read by login.
 */
public class OAIDConstants {
    public static String OAID = "";
    public static String OAID_VERSION = "";
    public static boolean isSupportOaid;
}
