package com.galravex.campaign.callback

/**
 * 游戏内嵌页H5回调SDK接口
 *
 */
interface IClaimGameRewardsCallback {

    /**
     * 更新按钮状态
     */
    fun showTitle(myTitleState: String,othersTitleState:String)

    /**
     * 关闭dialog
     */
    fun closeDialog()
}
