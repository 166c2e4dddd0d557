/*
 * Callback pair for an OAID lookup, one for the value, one for failure.
 */
package com.galravex.lib.oaid;

public interface IGetter {

    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception exception);
}
