package com.galravex.lib.util

object StringFormatHelper {

    /** Drops characters an HTTP header value may not hold (controls except tab, DEL and above) and trims. */
    fun compliantHeaderValue(value: String): String =
        value.filter { it == '\t' || (it >= ' ' && it < '\u007f') }.trim()
}
