/*
 * Hands back a LoginBean when a token refresh completes; this interface declares no failure
 * method.
 */
package com.galravex.login.callback

import com.galravex.login.bean.LoginBean

interface RefreshTokenCallback {
    fun refreshCallback(loginBean: LoginBean)
}
