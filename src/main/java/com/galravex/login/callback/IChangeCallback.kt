/*
 * Reports a change result: success with a ChangePhoneBean, or failure with a numeric code and a
 * string key.
 */
package com.galravex.login.callback

import com.galravex.login.bean.ChangePhoneBean

interface IChangeCallback {
    fun changeSuccess(data: ChangePhoneBean)

    fun changeError(code: Int, key: String)
}
