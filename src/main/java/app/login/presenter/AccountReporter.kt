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

class AccountReporter {

    /**
     * 实现方法;设置盒子账号，其他项给默认值
     */
    fun saveBoxToken(accountStr: String) {
        val request = BoxLoginRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<BoxTokenBean>?>() {
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                Log.e("SDKConfigure", "获取盒子登录token error")
            }

            override fun onRequestSuccess(t: ResponseBean<BoxTokenBean>?) {
                val data = t as ResponseBean<*>?
                Log.e("SDKConfigure", "获取盒子登录token success")
                if (null != data) {
                    val boxTokenBean = data.data as BoxTokenBean?
                    if (boxTokenBean != null) {
                        try {
                            val key = BoxTokenUtils.getBoxTokenKey()
                            if (!TextUtils.isEmpty(key) && key.length >= 8) {
                                val object1 = JSONObject()
                                object1.put("certificate", boxTokenBean.certificate)
                                object1.put("certificateTime", boxTokenBean.certificateTime)
                                object1.put("headImg", "")
                                object1.put("nickName", "")
                                object1.put("account", accountStr)
                                object1.put("time", System.currentTimeMillis())
                                val encrypt = EncryptUtils.encrypt(key, object1.toString())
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
