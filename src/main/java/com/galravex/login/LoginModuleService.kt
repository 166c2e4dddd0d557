/*
 * Implements LoginModuleInterface. It reads the user id and name from the "xqhy_sp_login" shared
 * preferences, starts SDKLoginManager on init, and shows or hides the LoadingHelper window as the
 * game pauses and resumes. loginModuleInit stores use_login in LoginConstants.USE_LOGIN and sets
 * SDKConstant.IS_INIT_LOGIN, in that order, before calling SDKLoginManager.init. Both lifecycle
 * hooks return early while SDKConstant.gameCustomerServiceCurrentPortrait is true.
 */
package com.galravex.login

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View

import com.galravex.lib.SDKContextHolder
import com.galravex.lib.authentication.LoginModuleInterface
import com.galravex.lib.constant.SDKConstant

import sdk.login.ui.widget.floatview.LoadingHelper
import sdk.login.ui.widget.floatview.ShowRunnable

class LoginModuleService : LoginModuleInterface {

    /**
     * 获取用户id
     */
    override fun getUserId(): String =
        SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString("xqhy_uid","")!!

    /**
     * 获取用户名
     */
    override fun getUserUserName(): String =
        SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString("username","")!!

    /**
     * 初始化
     */
    override fun loginModuleInit(context: Context, use_login: Int) {
        Log.i("SDKConfigure", "登录模块初始化--------")
        LoginConstants.USE_LOGIN = use_login
        SDKConstant.IS_INIT_LOGIN = true
        SDKLoginManager.init(context)
        Log.i("SDKConfigure", "登录模块初始化完成")
    }

    /**
     * 退出登录
     */
    override fun logout() {
        SDKLoginManager.logout()
    }

    /**
     * 每次游戏暂停时的操作
     */
    override fun onPause() {

        if (SDKConstant.gameCustomerServiceCurrentPortrait)return;

        val sharedPreferences = SDKContextHolder.getContext()
            .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        // A missing key yields the "" default, so the !! below does not throw in that case; the
        // window is hidden only when a non-empty X-Token is stored.
        val token = sharedPreferences.getString("X-Token", "")

        if (token!!.length > 0) {
            LoadingHelper.getInstance().hideWindow()
        }
    }

    /**
     * 每次游戏回调时的操作
     */
    override fun onResume(activity: Activity) {
        // Recorded before the portrait check, so LoadingHelper.currentActivity tracks the latest
        // resumed activity even when the rest of this method is skipped.
        LoadingHelper.currentActivity = activity
        if (SDKConstant.gameCustomerServiceCurrentPortrait) return;
        if (LoginConstants.isLogin) {
            // A window that is already showing is dismissed first; then update() runs, and the
            // window is posted again only if isShowing reads false afterwards.
            if (LoadingHelper.getInstance().isShowing) {
                LoadingHelper.getInstance().dismiss()
            }
            LoadingHelper.getInstance()
                .update()
            val helper = LoadingHelper.getInstance()
            try {
                if (!helper.isShowing) {
                    // 等待页面的 decorView 可用后再显示
                    val decorView: View = LoadingHelper.currentActivity.window.decorView
                    // Posting to the decorView queues the show on the UI thread's message queue
                    // instead of running it now; any exception in this block, including from the
                    // window lookup, is swallowed and nothing is shown.
                    decorView.post(ShowRunnable(helper, decorView))
                }
            } catch (e: Exception) {
            }
        } else {
            LoadingHelper.getInstance().hideWindow()
        }
    }

}
