/*
 * Holds process-wide user, key and game identifiers that stay empty until assigned.
 */
package com.galravex.deal

object TradeHubConstant {

    var USER_ID: String = ""

    /**
     * 加密key
     */
    var ENCRYPTION_KEY: String = ""

    /**
     * 游戏id
     */
    var GAME_ID: String = ""

}
