/*
 * Adapts ApmModuleInterface to ApmManager: each override forwards straight to the matching
 * ApmManager call. apmModuleInit passes the three integer settings to ApmManager and does not pass
 * on the context. setApmOptions wraps the user and server ids in an ApmOptions object.
 */
package com.galravex.apm

import android.content.Context
import com.urlhttp.EventListener
import com.galravex.apm.bean.ApmOptions
import com.galravex.lib.authentication.ApmModuleInterface

class ApmModuleService : ApmModuleInterface {
    override fun apmModuleInit(
        context: Context,
        tracker: Int,
        netSampleRate: Int,
        crash: Int
    ) {
        ApmManager.init(tracker, netSampleRate, crash)
    }

    override fun apmModulePreInit() {
        ApmManager.preInit()
    }

    override fun getURLHttpListener(): EventListener.Factory {
        return ApmManager.getURLHttpListener()
    }

    override fun setApmOptions(userId: String, serverId: String) {
        ApmManager.setApmOptions(ApmOptions(userId, serverId))
    }

}
