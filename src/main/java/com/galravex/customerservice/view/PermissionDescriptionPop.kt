/*
 * Shows a non-focusable popup with a title and a message, pinned to the top centre of the given
 * activity, with both texts supplied on each show.
 */
package com.galravex.customerservice.view

import android.app.Activity
import android.content.res.Resources
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galravex.customerservice.R
import com.galravex.lib.util.deviceutils.GMSizeUtils

/**
 * Description: 权限描述提示pop
 */
class PermissionDescriptionPop(var mContext: Activity) :
    BasePopWindow(), View.OnClickListener {

    private lateinit var popTitleTv: TextView
    private lateinit var popContentTv: TextView


    init {
        initView()
    }

    private fun initView() {
        val inflate =
            LayoutInflater.from(mContext).inflate(R.layout.sdk_pop_permission_des, null)
        setContentView(inflate)

        popTitleTv = getContentView().findViewById(R.id.popTitleTv)
        popContentTv = getContentView().findViewById(R.id.popContentTv)
    }

    override fun initPopupWindow() {
        // Leaves a 20dp margin in total. For example, if dp2px(20f) returns 60, a display 1080 px
        // wide gives a popup 1020 px wide.
        width = Resources.getSystem().displayMetrics.widthPixels - GMSizeUtils.dp2px(20f)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Not focusable, so key input keeps going to the activity underneath.
        isFocusable = false
        animationStyle = R.style.popPushUpStyle
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            else -> {
            }
        }
    }

    fun showPopWindow(titleStr: String, contentStr: String) {
        // While the popup is visible, later calls are dropped and the texts already shown stay
        // unchanged.
        if (isShowing)
            return

        popTitleTv.text = titleStr
        popContentTv.text = contentStr

        // CENTER (0x11) or TOP (0x30) gives 0x31, which Gravity reads as the top edge, centred
        // horizontally.
        showAtLocation(mContext.window.decorView, Gravity.CENTER or Gravity.TOP, 0, 0)
    }
}
