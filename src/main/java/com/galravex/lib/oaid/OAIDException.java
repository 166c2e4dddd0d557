/*
 * Unchecked exception for OAID failures, built from a message or a wrapped cause.
 */
package com.galravex.lib.oaid;

public final class OAIDException extends RuntimeException {

    public OAIDException(String msg) {
        super(msg);
    }
    public OAIDException(Throwable e) {
        super(e);
    }
}
