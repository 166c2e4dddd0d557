/*
 * Lists the selectable server environments: test, pre and online.
 */
package com.galravex.deal.network

enum class NetworkEnvType {
    TEST,
    PRE,
    ONLINE
}
