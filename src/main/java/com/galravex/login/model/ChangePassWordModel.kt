/*
 * Holds one nullable listener for password-change results. Success arrives as a ResponseBean of
 * ChangePhoneBean and errors as any ResponseBean. onDestroy sets the listener to null, so any
 * notification must allow for a missing listener.
 */
package com.galravex.login.model

import com.galravex.lib.base.model.BaseModel
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.ChangePhoneBean

class ChangePassWordModel : BaseModel() {
    /**
     * 监听
     */
    var listener: ChangePasswordListener? = null

    /**
     * 修改密码监听器
     */
    interface ChangePasswordListener {
        /**
         * 修改成功
         */
        fun onPasswordChanged(bean: ResponseBean<ChangePhoneBean>)

        //修改失败
        fun onError(response: ResponseBean<*>)
    }

    override fun onDestroy() {
        listener = null
    }
}
