/*
 * Contract for a login module: user identity lookups, init, logout and optional lifecycle hooks.
 */
package com.galravex.lib.authentication

import android.app.Activity
import android.content.Context

/**
 * @Description: sdk 登录 interface
 */
interface LoginModuleInterface {

    fun getUserId(): String?

    fun getUserUserName(): String?

    fun loginModuleInit(
        context: Context,
        use_login: Int
    )

    fun logout()

    /**
     * Default no-ops, so implementers override them only when needed.
     */
    fun onResume(activity: Activity) {}
    fun onPause() {}
}
