package com.galravex.lib.authentication

import android.app.Activity
import android.view.View

/**
 * @Description: sdk rtc 悬浮窗的 module interface
 */
interface RTCViewModuleInterface {

    /**
     * 悬浮窗的子布局内容
     * @param context 上下文
     */
    fun getFloatContentView(context: Activity): View

    /**
     * 悬浮窗的子布局内容的显示状态(View.VISIBLE/View.GONE)
     * @param visibility Int
     */
    fun setFloatContentViewVisibility(visibility: Int)

    /**
     * 获取悬浮窗的子布局内容的显示状态(View.VISIBLE/View.GONE)
     * @return Int?
     */
    fun getFloatContentViewVisibility(): Int?

    /**
     * 是否显示rtc的聊天窗口
     * @param isShow Boolean
     */
    fun showChatView(isShow: Boolean)

    /**
     * 设置悬浮窗的显示状态
     */
    fun setFloatWindowVisibility(visibility: Int)

    /**
     * 隐藏悬浮窗
     */
    fun hideFloatWindow()

    /**
     * 显示悬浮窗
     */
    fun showFloatWindow(context: Activity)

    /**
     * 设置透传消息： 放置到集合中
     * @param event String
     * @param msg Map<String, Any>
     */
    fun setMsgData(event: String, msg: Map<String, Any>)

    /**
     * currentIndex is passed through unchecked; this interface enforces no range.
     */
    fun updateRTCRoomView(currentIndex: Int)

    fun destroyRTCRoomView()

    /**
     * Unlike some sibling interfaces, onResume and onPause here have no default body, so every
     * implementation must define them.
     */
    fun onResume(context: Activity)

    fun onPause()
}
