/*
 * Reports whether taking back a role succeeded, with a message.
 */
package com.galravex.deal.callback

interface ITakeBackRoleCallback {

    /**
     * 收回角色的结果
     */
    fun onTakeBackResult(isSuccess : Boolean, msg : String)

}
