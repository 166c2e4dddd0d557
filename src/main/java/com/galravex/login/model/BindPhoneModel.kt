/*
 * Defines the listener contract for binding a phone, with or without logging in, and holds one
 * nullable listener. onDestroy clears the listener, so the model no longer refers to it once
 * destroyed.
 */
package com.galravex.login.model

import com.galravex.lib.base.model.BaseModel
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoginBean

class BindPhoneModel : BaseModel() {
    /**
     * 监听
     */
    var listener: BindPhoneListener? = null

    /**
     * 绑定加登录监听器
     */
    interface BindPhoneListener {

        /**
         * Signals a bind that carries no login data, unlike bindAndLoginSuccess.
         */
        fun bindSuccess()
        /**
         * 登录成功
         */
        fun bindAndLoginSuccess(data: ResponseBean<LoginBean>)

        /**
         * 网络请求错误
         */
        fun onError(response: ResponseBean<*>)

    }

    override fun onDestroy() {
        listener = null
    }
}
