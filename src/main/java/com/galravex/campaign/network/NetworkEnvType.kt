/*
 * Lists the three network environments; AppEnv selects ONLINE.
 */
package com.galravex.campaign.network

internal enum class NetworkEnvType {
    TEST, PRE, ONLINE
}
