/*
 * Keeps the logged-in session in private preferences and passes the user id and token to the
 * network headers, statistics and APM service. Each login save then starts a data load.
 */
package app.login.session

import android.content.Context
import android.content.SharedPreferences
import app.login.presenter.LoadSdkDataCallBack
import app.login.request.LoadSdkDataRequest
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.statistics.StatisManager

object SessionStore {

    val prefs: SharedPreferences
        get() = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)

    val editor: SharedPreferences.Editor
        get() = prefs.edit()

    fun saveLoginInfo(uid: String?, token: String?, username: String?, phone: String?, ageStatus: Int?, chatService: String?) {
        // The editor property makes a new Editor on each read, so one is held here; writing
        // through the property each time would lose the writes.
        val editor = editor
        editor.putString("xqhy_uid", uid)
        editor.putString("X-Token", token)
        editor.putString("username", username)
        editor.putString("xqhy_phone", phone)
        // A null age status is stored as 0.
        editor.putInt("xqhy_age_status", ageStatus ?: 0)
        editor.putString("chat_service", chatService)
        // commit writes synchronously, so the values are saved before the header and data load
        // below.
        editor.commit()

        HttpRequestHelper.addHeader("X-Token", token)
        uid?.let {
            StatisManager.setLogin(it)
            HttpConstant.SDK_LOGIN_USER_ID = it
            SDKServiceUtil.getApmService()?.setApmOptions(it, "")
        }
        LoadSdkDataRequest().apply {
            setCallBack(LoadSdkDataCallBack())
        }.sendPostRequest()
    }

    fun savePhone(phone: String) {
        val editor = editor
        editor.putString("xqhy_phone", phone)
        editor.commit()
    }
}
