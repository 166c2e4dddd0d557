package com.galravex.cloudphone.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The cloud phone's page view: JavaScript and DOM storage on. mContext is the context it shows
 * in, replaced by the showing activity.
 */
class CloudPhoneWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    var mContext: Context = context

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}
