package com.galravex.lib.authentication

import android.content.Context

/**
 * @Description: sdk pay module interface
 */
interface PayModuleInterface {
    /**
     * This has no default body, so every implementation must define it.
     */
    fun payModuleInit(
        context: Context,
        type: Int
    )
}
