/*
 * Declares one no-argument hook for the implementer to run when account log-off is clicked.
 */
package com.galravex.login.callback

/**
 * 点击“账号注销”回调
 */
interface IClickAccountLogOffCallback {
    fun clickAccountLogOff()
}
