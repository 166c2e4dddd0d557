/*
 * Holds helpers for debouncing view clicks and for loading a string resource by its name.
 */
package app.pay.util

import android.content.Context
import android.view.View
import com.galravex.lib.util.ProxyUtils

/**
 * One timestamp is shared by every guarded view: with clicks at 1000 ms and 1400 ms, only the
 * first runs, whichever views they hit.
 */
var lastClickTime: Long = 0

fun View.setOnSafeClickListener(block: () -> Unit) {
    setOnClickListener {
        // 间隔时长需要大于500 才能执行
        if (System.currentTimeMillis() - lastClickTime > 500L) {
            lastClickTime = System.currentTimeMillis()
            block()
        }
    }
}

fun getStringByName(context: Context, str: String): String =
    context.getString(ProxyUtils.getString(context, str))
