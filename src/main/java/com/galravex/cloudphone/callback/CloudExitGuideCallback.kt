package com.galravex.cloudphone.callback

/**
 * 退出回调
 */
interface CloudExitGuideCallback {
    /**
     * 是否弹窗
     * @param show : true 弹窗； false 不弹
     */
    fun isShowPop(show:Boolean)
    /**
     * 点击退出游戏，继续退出游戏
     */
    fun exitGame()

}
