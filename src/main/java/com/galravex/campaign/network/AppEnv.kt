/*
 * Holds the current network environment; curEnv always returns ONLINE.
 */
package com.galravex.campaign.network

internal object AppEnv {

    @JvmField
    var CUR_ENV: NetworkEnvType = curEnv

    val curEnv: NetworkEnvType
        get() = NetworkEnvType.ONLINE
}
