/*
 * Implements SecurityModuleInterface by forwarding to SDKSecurityManager: init logs before and
 * after initSecurity with the given context, and getSMDeviceId returns its device ID unchanged.
 */
package com.galravex.security

import android.content.Context
import android.util.Log

import com.galravex.lib.authentication.SecurityModuleInterface

class SecurityModuleService : SecurityModuleInterface {

    override fun securityModuleInit(context: Context) {
        Log.i("SDKConfigure", "安全模块服务初始化--------")
        SDKSecurityManager.initSecurity(context)
        Log.i("SDKConfigure", "安全模块服务初始化完成")
    }

    override fun getSMDeviceId(): String {
        return SDKSecurityManager.getSMDeviceID()
    }

}
