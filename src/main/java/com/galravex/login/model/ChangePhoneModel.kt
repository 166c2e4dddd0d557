/*
 * Holds one nullable listener for phone-number change results and sets it to null in onDestroy.
 */
package com.galravex.login.model

import com.galravex.lib.base.model.BaseModel
import com.galravex.lib.network.net.bean.ResponseBean

class ChangePhoneModel : BaseModel() {
    /**
     * 监听
     */
    var listener: ChangePhoneListener? = null

    /**
     * 修改手机号监听器
     */
    interface ChangePhoneListener {
        /**
         * Success carries no payload; only the error path receives the ResponseBean.
         */
        fun changeSuccess()

        //修改失败
        fun onError(response: ResponseBean<*>)
    }

    override fun onDestroy() {
        listener = null
    }
}
