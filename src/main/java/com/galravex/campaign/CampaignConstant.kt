/*
 * Holds shared campaign settings, which ClaimGameRewardsManager.init writes only after checking
 * each value.
 */
package com.galravex.campaign

object CampaignConstant {
    var USER_ID = ""
    var ENCRYPTION_KEY = ""
    var GAME_ID: String = ""
}
