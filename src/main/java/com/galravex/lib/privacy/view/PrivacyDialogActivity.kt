/*
 * Shows the consent text filled with the user, children and third-party privacy links of the
 * current domain config, with the links tappable. Agree records consent in GMSPUtils and passes
 * this activity to GMSDKManager.onHandlePrivacyAgree; refuse calls onHandlePrivacyRefuse; both
 * then close. Touches outside and the back key do not dismiss it, so one of the two buttons must
 * be chosen.
 */
package com.galravex.lib.privacy.view

import android.app.Activity
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.galravex.lib.GMSDKManager
import com.galravex.lib.network.net.domain.DomainConfigFactory
import com.galravex.lib.privacy.PrivacyConstant
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMSPUtils

/**
 * The privacy consent dialog: the policy text with its links, agree and refuse.
 * Agree stores "1" under SP_PRIVACY_KEY so the dialog is not shown again.
 */
class PrivacyDialogActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFinishOnTouchOutside(false)
        setContentView(ProxyUtils.getLayout(this, "gm_privacy_dialog"))
        val config = DomainConfigFactory.domainConfig
        // The string resource is a format whose three placeholders take, in order, the user,
        // children and third-list URLs.
        val text = getString(ProxyUtils.getString(this, "gm_privacy_content"),
            config.userPrivacy, config.childrenPrivacy, config.thirdListPrivacy)
        findViewById<TextView>(ProxyUtils.getControl(this, "gm_privacy_text")).apply {
            this.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            movementMethod = LinkMovementMethod.getInstance()
        }
        findViewById<TextView>(ProxyUtils.getControl(this, "gm_privacy_agree")).setOnClickListener {
            // Saved before the handler runs, so the handler already finds consent recorded.
            GMSPUtils.getInstance(this).put(PrivacyConstant.SP_PRIVACY_KEY, "1")
            GMSDKManager.onHandlePrivacyAgree(this)
            finish()
        }
        findViewById<TextView>(ProxyUtils.getControl(this, "gm_privacy_refuse")).setOnClickListener {
            GMSDKManager.onHandlePrivacyRefuse()
            finish()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // an answer is required
    }
}
