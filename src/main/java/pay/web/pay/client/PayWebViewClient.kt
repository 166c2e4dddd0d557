/*
 * Returning true from the one overridden loading hook means the WebView never loads a link itself;
 * the activity's handler decides what happens to each link.
 */
package pay.web.pay.client

import android.webkit.WebView
import android.webkit.WebViewClient
import com.galravex.pay.wechat.WechatPayWebActivity

/**
 * Hands every link the cashier page opens to WechatPayWebActivity.handleUrlLoading.
 */
class PayWebViewClient(val activity: WechatPayWebActivity) : WebViewClient() {
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        activity.handleUrlLoading(view, url)
        return true
    }
}
