/*
 * Host-implemented callbacks through which the trade UI reports sale, role, notice, game and
 * closing events.
 */
package com.galravex.deal.callback

interface ITradeHubCallback {

    /**
     * 确认出售
     */
    fun confirmSell()

    fun switchRole(roleId: String)

    fun noticeFn(noticeInfo: String)

    /**
     * 完成游戏
     */
    fun finishGame()

    fun isTradeEnabled(enable: Boolean)

    /**
     * 查看角色信息
     */
    fun viewRoleInfo(roleId: String)

    /**
     * 关闭交易界面
     */
    fun closeDialog()

}
