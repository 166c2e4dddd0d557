package com.galravex.lib.authentication

import android.content.Context

/**
 * @Description: sdk security module interface
 */
interface SecurityModuleInterface {

    fun securityModuleInit(context: Context)

    /**
     * Nullable return: callers must handle a missing device id.
     */
    fun getSMDeviceId(): String?
}
