/*
 * The deprecated no-argument onComplete forwards empty values; the two-argument default does
 * nothing.
 */
package com.galravex.lib.oaid;

public interface IRegisterCallback {
    /**
     * 已废弃
     */
    @Deprecated
    default void onComplete()
    {
        onComplete("",null);
    }

    default void onComplete(String register_id, Exception e){}
}
