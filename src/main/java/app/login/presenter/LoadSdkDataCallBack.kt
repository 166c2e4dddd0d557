/*
 * Applies the SDK configuration answer: stores the invoice page URL, the gift and contact URLs on
 * LoadingHelper, then shows or hides its gift, contact and privacy icons to match. A missing
 * response, payload or buttons block changes nothing, and errors are only logged.
 */
package app.login.presenter

import android.text.TextUtils
import android.util.Log
import android.view.View
import sdk.login.ui.widget.floatview.LoadingHelper
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoadSDKDataBean

class LoadSdkDataCallBack : AbsBaseRequest.CallBack<ResponseBean<LoadSDKDataBean>?>() {
    override fun onRequestDefeat(data: ResponseBean<*>?) {
        Log.e("SDKConfigure", "SDKLoadData error")
    }

    override fun onRequestSuccess(data: ResponseBean<LoadSDKDataBean>?) {
        Log.e("SDKConfigure", "SDKLoadData Success")
        if (null != data) {
            val loadSDKDataBean = data.data
            if (loadSDKDataBean != null) {
                val buttons: LoadSDKDataBean.ButtonDataBean? = loadSDKDataBean.buttons

                if (buttons != null) {
                    // The invoice URL is only taken when the buttons block is present too.
                    HttpConstant.INVOICE_H5_URL = loadSDKDataBean.invoice_h5
                    val loadingHelper = LoadingHelper.instance()
                    loadingHelper.giftUrl = buttons.gift_url
                    loadingHelper.contactUrl = buttons.contact_url
                    // A null or empty URL hides its icon; for example an empty gift_url gives GONE
                    // while a set contact_url gives VISIBLE.
                    val isOpenGift = !TextUtils.isEmpty(loadingHelper.giftUrl)
                    val isOpenContact = !TextUtils.isEmpty(loadingHelper.contactUrl)
                    loadingHelper.viewHolder.giftImage
                        ?.visibility = if (isOpenGift) View.VISIBLE else View.GONE
                    loadingHelper.viewHolder.contactImage
                        ?.visibility = if (isOpenContact) View.VISIBLE else View.GONE
                    // Privacy is shown only for the value 1, and any other value hides it; the ?.
                    // skips an icon whose view is still null.
                    loadingHelper.viewHolder.privacyImage
                        ?.visibility = if (buttons.privacy == 1) View.VISIBLE else View.GONE
                }
            }
        }
    }
}
