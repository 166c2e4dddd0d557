/*
 * Asks the server to start a password reset for a username, then handles the reply. initAfterView
 * sets a listener on changePasswordModel, and forgetPassword passes that same model to
 * ChangePasswordCallback, so the request's result reaches that listener. On success the view is
 * told, and any returned uid is saved to the "xqhy_sp_login" preferences. On error the message is
 * shown as a toast and is also passed to the login manager's error callback and to event
 * reporting. initAfterView must run before a reply arrives, because the listener is only set
 * there.
 */
package app.login.presenter

import android.content.Context
import android.util.Log

import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.DataReportingManage
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.ChangePhoneBean
import com.galravex.login.model.ChangePassWordModel

import app.login.callback.ChangePasswordCallback
import app.login.contract.ForgetPasswordPresenter
import app.login.contract.ForgetPasswordView
import app.login.request.ForgetPasswordRequest

import java.util.LinkedHashMap

class ChangePasswordPresenter : BaseMvpPresenter<ForgetPasswordView>(), ForgetPasswordPresenter {
    /**
     * A new model assigned to this field after initAfterView will not have this class's listener.
     */
    var changePasswordModel = ChangePassWordModel()


    override fun initAfterView() {
        changePasswordModel.listener = object : ChangePassWordModel.ChangePasswordListener {
            override fun onPasswordChanged(response: ResponseBean<ChangePhoneBean>) {
                view.changeSuccess()
                Log.e("ChangePassWordPresenter", "" + response.data.uid)
                val uid = response.data.uid
                // A null uid writes nothing, so the previously stored "xqhy_uid" value stays in
                // place.
                if (uid != null) {
                    val sharedPreferences =
                        SDKContextHolder.getContext()
                            .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                    val editor = sharedPreferences.edit()
                    // PhoneBindPresenterImpl.bindPhone reads this key back and sends it as "uid".
                    editor.putString("xqhy_uid", uid)
                    // commit writes to disk synchronously on the calling thread, so the uid is
                    // stored before this callback returns.
                    editor.commit()
                }
            }

            override fun onError(data: ResponseBean<*>) {
                // a reply with only a code and a message is reported too, with "" for its data
                val errorData = data.data ?: ""
                Log.d("TAG", errorData.toString())
                val errorText = errorData.toString()
                Log.d("StringExtra", errorText)
                GMToastUtils.show(data.msg)
                // errorText is data.data's toString, or "" when data.data is null.
                SDKLoginManager.callbackChangeError(data.code, errorText)
                DataReportingManage.sendEvent("open_forgetpassword", "其他原因无法执行下一步,code:" + data.code + ",msg:" + data.msg)
            }
        }
    }


    override fun forgetPassword(username: String) {
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["username"] = username
        val request: AbsBaseRequest = ForgetPasswordRequest()
        request.setCallBack(ChangePasswordCallback(changePasswordModel))
        request.sendPostRequest(params)
    }

}
