/*
 * MSA SDK generation detected by OaidHelper, or NONE when the OAID comes from elsewhere.
 */
package com.galravex.lib.oaid;

public enum OAIDVer {
    V13_V21,
    V22_V25,
    V26_,
    NONE
}
