package com.galravex.lib.util.log

import android.util.Log
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.constant.SDKConstant
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The SDK's log: writeLog appends to a file in the app's files folder, sdkLog goes to logcat in debug.
 */
object GMLogUtils {

    private const val TAG = "GMSDK"
    private const val LOG_FILE = "gmsdk_log.txt"

    fun writeLog(msg: String) {
        try {
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
            File(SDKContextHolder.getApplicationContext().filesDir, LOG_FILE).appendText("$time $msg\n")
        } catch (e: Exception) {
            Log.w(TAG, "writeLog: $e")
        }
    }

    fun sdkLog(msg: String) {
        if (SDKConstant.isDebug) Log.d(TAG, msg)
    }
}
