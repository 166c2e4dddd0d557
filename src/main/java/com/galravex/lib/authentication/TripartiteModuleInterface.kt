package com.galravex.lib.authentication

import android.content.Context

/**
 * @Description: sdk 第三方的 module interface
 */
interface TripartiteModuleInterface {

    /**
     * 第三方SDK 预初始化
     */
    fun tripartitePreLInit(context: Context)

    /**
     * 主要用于初始化第三方SDK
     */
    fun tripartiteModuleInit(context: Context, type: Int)

    /**
     * These hooks take a Context, not an Activity, and have no default body.
     */
    fun onResume(context: Context)

    fun onPause(context: Context)
}
