/*
 * Contract for an OAID source: check applicability, then deliver through IGetter.
 */
package com.galravex.lib.oaid;

public interface IOAID {
    boolean supported();
    void doGet(IGetter getter);
}
