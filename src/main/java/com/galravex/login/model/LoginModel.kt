/*
 * Open base model for login that holds a nullable LoginListener covering five outcomes. They are
 * success with a LoginBean, a phone-verification response, a verification requirement given as a
 * message, a bind-phone response and a request error. onDestroy clears the listener, after which
 * none of these can be delivered through it.
 */
package com.galravex.login.model

import com.galravex.lib.base.model.BaseModel
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoginBean

open class LoginModel : BaseModel() {
    /**
     * 监听
     */
    var listener: LoginListener? = null

    /**
     * 登录监听器
     */
    interface LoginListener {
        /**
         * 登录成功
         */
        fun loginSuccess(data: ResponseBean<LoginBean>)

        /**
         * Takes ResponseBean<*> rather than ResponseBean<LoginBean>, so its payload type is not
         * fixed here.
         */
        fun verifyPhoneLogin(data: ResponseBean<*>)

        /**
         * 请求错误
         */
        fun onError(response: ResponseBean<*>)

        /**
         * 需要登录验证
         */
        fun loginVerify(msg: String)

        /**
         * 绑定手机
         */
        fun bindPhoneAndLogin(data: ResponseBean<*>)
    }


    override fun onDestroy() {
        listener = null
    }
}
