/*
 * Holds the fixed event-name strings for the login, registration, password and verification
 * screens, and forwards any one of them to StatisManager under SDKConstant.MAIN_APP_ID. Callers
 * pass one of these constants to sendEvent, with an optional message. When a message is present it
 * travels as a one-entry map under the key extra_info. Otherwise the event is sent with no map at
 * all.
 */
package com.galravex.login

import com.galravex.lib.constant.SDKConstant
import com.galravex.statistics.StatisManager

import java.util.LinkedHashMap

object DataReportingManage {
    /**
     * 打开注册
     */
    const val OPEN_REGISTER = "open_register"

    /**
     * 点击注册
     */
    const val CLICK_REGISTER = "click_register"

    /**
     * 打开登录
     */
    const val OPEN_LOGIN = "open_login"

    /**
     * 点击登录
     */
    const val CLICK_LOGIN = "click_login"

    /**
     * 失败打开快速登录
     */
    const val FAIL_OPEN_LOGIN = "failopen_login"

    /**
     * 打开忘记密码
     */
    const val OPEN_FORGET_PASSWORD = "open_forgetpassword"

    /**
     * 点击忘记密码
     */
    const val CLICK_FORGET_PASSWORD = "click_forgetpassword"

    /**
     * 点击忘记密码发验证码
     */
    const val CLICK_FORGET_PASSWORD_SEND_CODE = "click_forgetpassword_sendcode"

    /**
     * 点击忘记密码下一步
     */
    const val CLICK_FORGET_PASSWORD_NEXT = "click_forgetpassword_next"

    /**
     * 点击忘记密码提交
     */
    const val CLICK_FORGET_PASSWORD_SUBMIT = "click_forgetpassword_submit"

    /**
     * 打开修改密码
     */
    const val OPEN_CHANGE_PASSWORD = "open_changepassword"

    /**
     * 打开验证手机（手机解绑）
     */
    const val OPEN_VERIFY = "open_verify"

    /**
     * 点击验证手机（手机解绑）
     */
    const val CLICK_VERIFY_NEXT = "click_verify_next"

    /**
     * 打开快速登录
     */
    const val OPEN_FREE_LOGIN = "open_freelogin"

    /**
     * 点击快速登录
     */
    const val CLICK_FREE_LOGIN = "click_freelogin"

    /**
     * 快速登录发验证码
     */
    const val CLICK_FREE_LOGIN_SENDCODE = "click_freelogin_sendcode"

    /**
     * 快速登录登录
     */
    const val CLICK_FREE_LOGIN_LOGIN = "click_freelogin_login"

    /**
     * 打开身份验证
     */
    const val OPEN_IDVERIFY = "open_idverify"

    /**
     * 点击身份验证
     */
    const val CLICK_IDVERIFY = "click_idverify"

    /**
     * 点击996平台号创建
     */
    const val CLICK_996REGISTER = "click_996register"

    /**
     * Map key under which sendEvent puts the optional message; it is private, so every caller's
     * extra text lands under this one key.
     */
    private const val EXTRA_INFO = "extra_info"

    /**
     * 发送事件
     */
    fun sendEvent(
        eventName: String, eventMessage: String? = null
    ) {
        // Null and "" both take the no-map branch, so an empty message is never sent as an empty
        // extra_info value; e.g. sendEvent(OPEN_LOGIN, "") reports exactly like
        // sendEvent(OPEN_LOGIN).
        if (eventMessage.isNullOrEmpty()) {
            StatisManager.setOnEvent(eventName, SDKConstant.MAIN_APP_ID)
        } else {
            // LinkedHashMap keeps insertion order; with a single entry the map holds exactly
            // {extra_info=eventMessage}.
            val map: MutableMap<String, String> = LinkedHashMap()
            map[EXTRA_INFO] = eventMessage
            StatisManager.setOnEvent(eventName, SDKConstant.MAIN_APP_ID, map)
        }
    }

}
