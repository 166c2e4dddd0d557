/*
 * Declares one no-argument hook for the implementer to react to the exit-game log-off request.
 */
package com.galravex.login.callback

/**
 * 调用SDK API展示退出游戏按钮回调
 */
interface IExitGameRequestLogOffCallback {
    fun exitGameRequestLogOff()
}
