/*
 * Wraps one private SharedPreferences file of string values. getInstance opens it through the
 * application context and builds a new wrapper on each call. getString returns null for a missing
 * key, and put writes asynchronously through apply.
 */
package com.galravex.lib.util.deviceutils

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's own string preferences.
 */
class GMSPUtils private constructor(private val sp: SharedPreferences) {

    fun getString(key: String): String? = sp.getString(key, null)

    fun put(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    companion object {
        private const val NAME = "galravex_sdk"

        fun getInstance(context: Context): GMSPUtils =
            GMSPUtils(context.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE))
    }
}
