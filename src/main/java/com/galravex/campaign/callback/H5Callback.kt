/*
 * Passes a call from page JavaScript into Kotlin: the page calls callback with a JSON string, and
 * it is forwarded to the registered listener with an empty action. With no listener set, the call
 * is dropped.
 */
package com.galravex.campaign.callback

import android.webkit.JavascriptInterface

import org.json.JSONException

class H5Callback {
    interface CampaignWebListener {
        @Throws(JSONException::class)
        fun callback(action: String, jsonStr: String)
    }

    var mListener: CampaignWebListener? = null

    @JavascriptInterface
    @Throws(JSONException::class)
    fun callback(jsonStr:String)
    {
        mListener?.callback("",jsonStr)
    }

    fun setOnClickListener(listener: CampaignWebListener) {
        mListener = listener
    }
}
