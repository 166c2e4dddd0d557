/*
 * Keeps two process-wide contexts, the SDK's Activity context and the application context, which
 * GMSDKManager.init sets and GMSDKUtil reads.
 */
package com.galravex.lib

import android.content.Context
import kotlin.jvm.JvmStatic

/**
 * sdk全局上下文持有者
 */
object SDKContextHolder {

    /**
     * Both fields are lateinit, so reading either context before its setter runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context

    @JvmStatic
    fun getContext() = mContext

    /**
     * 获取APP上下文
     */
    @JvmStatic
    fun getApplicationContext(): Context {
        return applicationContext
    }

    private lateinit var applicationContext: Context

    /**
     * 设置APP上下文
     */
    @JvmStatic
    fun setApplicationContext(context: Context) {
        this.applicationContext = context
    }

    /**
     * 设置SDK上下文
     */
    @JvmStatic
    fun setSDKContext(context: Context) {
        this.mContext = context
    }
}
