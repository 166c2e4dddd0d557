package com.galravex.deal.network

/**
 * CUR_ENV is set once when the object loads; getCurEnv always returns ONLINE.
 */
object AppEnv {

    @JvmField
    var CUR_ENV = getCurEnv()

    fun getCurEnv(): NetworkEnvType {
        return NetworkEnvType.ONLINE
    }
}
