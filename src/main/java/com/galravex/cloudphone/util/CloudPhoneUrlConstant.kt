/*
 * Holds the service hosts, choosing pre-release or production ones from BuildConfig.env, plus a
 * settable customBaseUrl.
 */
package com.galravex.cloudphone.util

import com.galravex.cloudphone.BuildConfig

object CloudPhoneUrlConstant {
    /**
     * Being lazy, env is read once on first access; any env other than "pre" yields the production
     * host.
     */
    val CP_BASE_URL by lazy {
        if (BuildConfig.env == "pre") "https://api-pre.cloudphone.example" else "https://api.cloudphone.example"
    }

    /**
     * Mutable, empty by default and not derived from env.
     */
    var customBaseUrl = ""

    val EXIT_H5_DEFAULT_URL by lazy {
        if (BuildConfig.env == "pre") "https://h5pay-test.cloudphone.example/v1000/oneHook" else "https://h5pay.cloudphone.example/v1000/oneHook"
    }

    val CP_WX_PAY_REFERER by lazy {
        if (BuildConfig.env == "pre") "https://test.cloudphone.example" else "https://h5pay.cloudphone.example"
    }

}
