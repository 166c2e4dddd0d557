package com.galravex.pay.wechat

import android.content.Context
import android.webkit.WebView

/**
 * The cashier page's WebView.
 */
class GMPayWebView(context: Context) : WebView(context)
