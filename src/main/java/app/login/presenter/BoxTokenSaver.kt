/*
 * Sends a BoxLoginRequest and, when its answer carries a BoxTokenBean, stores the certificate, its
 * time and the given account as JSON, encrypted with the box token key, through GMSDCardUtils.
 * Nothing is stored on failure, on a missing payload or on a short key, and failures are only
 * logged.
 */
package app.login.presenter

import android.text.TextUtils
import android.util.Log
import app.login.request.BoxLoginRequest
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.BoxTokenUtils
import com.galravex.lib.util.EncryptUtils
import com.galravex.lib.util.deviceutils.GMSDCardUtils
import com.galravex.login.bean.BoxTokenBean
import org.json.JSONObject

class BoxTokenSaver {

    /**
     * 实现方法;设置盒子账号，其他项给默认值
     */
    fun saveBoxToken(accountStr: String) {
        val request = BoxLoginRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<BoxTokenBean>?>() {
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                Log.e("SDKConfigure", "获取盒子登录token error")
            }

            override fun onRequestSuccess(data: ResponseBean<BoxTokenBean>?) {
                Log.e("SDKConfigure", "获取盒子登录token success")
                if (null != data) {
                    val boxTokenBean = data.data
                    if (boxTokenBean != null) {
                        try {
                            val key = BoxTokenUtils.getBoxTokenKey()
                            // Nothing is written when the key is empty or shorter than 8
                            // characters; a 6-character key skips the save without any error.
                            if (!TextUtils.isEmpty(key) && key.length >= 8) {
                                val loginInfo = JSONObject()
                                loginInfo.put("certificate", boxTokenBean.certificate)
                                loginInfo.put("certificateTime", boxTokenBean.certificateTime)
                                // headImg and nickName are written as empty strings, and time is
                                // the moment of saving in milliseconds.
                                loginInfo.put("headImg", "")
                                loginInfo.put("nickName", "")
                                loginInfo.put("account", accountStr)
                                loginInfo.put("time", System.currentTimeMillis())
                                val encrypt = EncryptUtils.encrypt(key, loginInfo.toString())
                                // An empty encryption result is not passed on, so whatever login
                                // info was stored before is left untouched by this call.
                                if (!TextUtils.isEmpty(encrypt)) {
                                    GMSDCardUtils.saveLoginInfoToLocal(encrypt)
                                }
                            }
                        } catch (e: Exception) {
                            Log.d("SDKConfigure", "saveBoxToken exception")
                            e.printStackTrace()
                        }
                    }
                }
            }
        })
        request.sendPostRequest()
    }
}
