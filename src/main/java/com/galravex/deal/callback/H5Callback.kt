/*
 * Bridges JavaScript in a WebView page to native code by forwarding each JSON string to one
 * registered listener, which receives an empty action.
 */
package com.galravex.deal.callback

import android.webkit.JavascriptInterface
import org.json.JSONException

class H5Callback {

    var mListener: TradeWebListener? = null

    interface TradeWebListener {
        @Throws(JSONException::class)
        fun callback(action: String, jsonStr: String)
    }

    /**
     * WebView runs JavascriptInterface methods on a background thread, so the listener is called
     * there, not on the UI thread; with no listener set, the call is dropped.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun callback(jsonStr: String) {
        if (null != mListener) {
            mListener!!.callback("", jsonStr)
        }
    }

    fun setOnClickListener(listener: TradeWebListener) {
        mListener = listener
    }

}
