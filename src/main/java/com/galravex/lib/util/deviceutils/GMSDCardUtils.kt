package com.galravex.lib.util.deviceutils

import android.os.Environment
import java.io.File

/**
 * Files on external storage shared with the 996 box app.
 */
object GMSDCardUtils {

    private const val LOGIN_INFO_FILE = "galravex/login_info.txt"

    /** Writes the (encrypted) login info where the box app reads it; false when storage is unavailable. */
    fun saveLoginInfoToLocal(info: String?): Boolean = try {
        val file = File(Environment.getExternalStorageDirectory(), LOGIN_INFO_FILE)
        file.parentFile?.mkdirs()
        file.writeText(info ?: "")
        true
    } catch (e: Exception) {
        false
    }
}
