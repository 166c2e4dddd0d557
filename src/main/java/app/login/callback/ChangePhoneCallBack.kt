/*
 * Handles the change-phone response, telling the model's listener of success or failure and, on
 * success, copying a previously saved phone into the session.
 */
package app.login.callback

import android.content.Context
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.model.ChangePhoneModel
import app.login.session.SessionStore

class ChangePhoneCallBack(val model: ChangePhoneModel) : AbsBaseRequest.CallBack<ResponseBean<*>?>() {
    override fun onRequestSuccess(data: ResponseBean<*>?) {
        // The phone saving runs only when a listener is set; a missing saved phone is stored as an
        // empty string.
        model.listener?.apply {
            changeSuccess()
            val preferences = SDKContextHolder.getContext().getSharedPreferences("changephone",Context.MODE_PRIVATE)
            SessionStore.savePhone(preferences.getString("phone", "")!!)
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        model.listener?.onError(data)
    }
}
