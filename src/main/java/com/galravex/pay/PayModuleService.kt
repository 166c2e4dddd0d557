package com.galravex.pay

import android.content.Context
import android.util.Log
import com.galravex.lib.authentication.PayModuleInterface

/**
 * The pay module, found by the SDK start through its class name (SDKServiceUtil.getPayService).
 */
class PayModuleService : PayModuleInterface {

    /**
     * 初始化; type 1 makes SDKPayManager.pay available.
     */
    override fun payModuleInit(context: Context, type: Int) {
        Log.i("SDKConfigure", "支付模块初始化--------")
        SDKPayManager.usePay = type
    }
}
