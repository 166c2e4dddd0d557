/*
 * Changes the phone number bound to the account by sending the old number, the new number and a
 * verification code. initAfterView sets a listener on changePhoneModel, and bindPhone passes that
 * same model to ChangePhoneCallBack. On success the view is told, any open
 * ChangephoneVerifitionActivity and ChangePhoneActivity are closed, and a phone number is saved to
 * SessionStore. On error only a toast is shown.
 */
package app.login.presenter

import android.content.Context

import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.model.ChangePhoneModel
import com.galravex.login.view.ChangePhoneActivity
import com.galravex.login.view.ChangephoneVerifitionActivity

import app.login.callback.ChangePhoneCallBack
import app.login.contract.BindPhonePresenter
import app.login.contract.ChangeView
import app.login.request.EditBindingPhoneRequest
import app.login.session.SessionStore

import java.util.LinkedHashMap

class ChangePhonePresenter : BaseMvpPresenter<ChangeView>(), BindPhonePresenter {
    var changePhoneModel = ChangePhoneModel()


    override fun initAfterView() {
        changePhoneModel.listener = object : ChangePhoneModel.ChangePhoneListener {

            override fun changeSuccess() {
                view.changeSuccess()
                val sp =
                    SDKContextHolder.getContext().getSharedPreferences("changephone", Context.MODE_PRIVATE)
                // The saved number comes from the "changephone" preferences, not from the newPhone
                // argument to bindPhone. A missing key gives "", so the !! below does not throw
                // for it.
                val phone = sp.getString("phone", "")
                // Each activity is closed only if its static instance is not null.
                ChangephoneVerifitionActivity.instance?.finish()
                ChangePhoneActivity.instance?.finish()
                SessionStore.savePhone(phone!!)
            }

            override fun onError(data: ResponseBean<*>) {
                GMToastUtils.show(data.msg)
            }
        }
    }

    /**
     * LinkedHashMap keeps the parameters in the order they are inserted.
     */
    override fun bindPhone(oldPhone: String, newPhone: String, code: String) {
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["old_phone"] = oldPhone
        params["new_phone"] = newPhone
        params["code"] = code
        val request: AbsBaseRequest = EditBindingPhoneRequest()
        request.setCallBack(ChangePhoneCallBack(changePhoneModel))
        request.sendPostRequest(params)
    }

}
