package com.galravex.lib.util

import com.galravex.lib.constant.SDKConstant

object BoxTokenUtils {

    /** The key the box login info is encrypted with: the 996 box id ("" outside a box). */
    fun getBoxTokenKey(): String = SDKConstant.getAccessAppInfo()?.boxId ?: ""
}
