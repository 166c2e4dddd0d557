package com.galravex.lib.privacy

object PrivacyConstant {
    /** "1" once the user agreed to the privacy policy. */
    const val SP_PRIVACY_KEY = "sp_privacy_agree"

    /** "1" once the permission screen was shown. */
    const val SP_PERMISSION_KEY = "sp_permission_asked"
}
