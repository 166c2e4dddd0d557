package com.galravex.cloudphone

import android.util.Log

/**
 * The cloud phone's entry point, with the one member its screens call.
 */
object SDKCloudPhoneManager {

    /** The full-screen customer-service page was closed from its back icon (the pop-up restores landscape itself). */
    fun onHandleCustomerFullScreenExit() {
        Log.d("SDKConfigure", "customer full screen exit")
    }
}
