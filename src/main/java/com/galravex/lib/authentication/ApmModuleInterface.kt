/*
 * Contract an APM module implements: pre-init, init with tracking, sampling and crash switches,
 * user options, and an HTTP listener factory.
 */
package com.galravex.lib.authentication

import android.content.Context
import com.urlhttp.EventListener

/**
 * @Description: sdk apm module interface
 */
interface ApmModuleInterface {
    fun apmModulePreInit()

    fun apmModuleInit(
        context: Context,
        tracker: Int,
        netSampleRate: Int,
        crash: Int
    )

    fun setApmOptions(
        userId: String,
        serverId: String
    )

    /**
     * Nullable, so an implementation may supply no listener factory.
     */
    fun getURLHttpListener(): EventListener.Factory?
}
