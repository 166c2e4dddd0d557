/*
 * Holds one nullable VerificationListener that learns of success without data, or of an error with
 * the failing ResponseBean. onDestroy sets the listener to null.
 */
package com.galravex.login.model

import com.galravex.lib.base.model.BaseModel
import com.galravex.lib.network.net.bean.ResponseBean

class VerificationModel : BaseModel() {
    /**
     * 监听
     */
    var listener: VerificationListener? = null


    /**
     * 验证监听器
     */
    interface VerificationListener {
        fun onSuccess()
        /**
         * 请求出错
         */
        fun onError(response: ResponseBean<*>)
    }


    override fun onDestroy() {
        listener = null
    }
}
