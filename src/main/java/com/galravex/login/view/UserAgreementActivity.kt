/*
 * Shows four agreement links and a back button, and opens WebViewActivity with a "url" extra when
 * a link is tapped. onCreate sets the layout, binds the lateinit views in initview, calls
 * setWindowBg, then attaches the listeners in initListener. That order matters because every
 * listener touches a view field. For each link the address is the HttpConstant value when it is
 * non-empty, and otherwise the matching field of DomainConfigFactory.domainConfig. The screen
 * keeps no other state.
 */
package com.galravex.login.view

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import app.login.sms.AccountCodeHelper
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.domain.DomainConfigFactory
import com.galravex.lib.util.ProxyUtils

/**
 * 用户协议界面
 * */
internal class UserAgreementActivity : BaseActivity() {
    /**
     * These view fields are assigned only in initview, and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ivBack: ImageView
    private lateinit var userAgreementTv: TextView
    private lateinit var privacyAgreementTv: TextView
    private lateinit var childPrivacyAgreementTv: TextView
    private lateinit var thirdPrivacyAgreementTv: TextView
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout id comes from ProxyUtils.getLayout given the layout's string name, not from a
        // generated R reference.
        setContentView(ProxyUtils.getLayout(this, "activity_user_agreement"))
        // initview must run before initListener, because the listeners are registered on the
        // fields it assigns.
        initview()
        setWindowBg()
        initListener()
    }

    private fun initListener() {
        // The back button only finishes this activity and starts nothing.
        AccountCodeHelper.setDebouncedClickListener(ivBack) { finish() }
        AccountCodeHelper.setDebouncedClickListener(userAgreementTv) {

            // TextUtils.isEmpty is true for both null and "", so either case falls back to
            // domainConfig.userResignPrivacy.
            if (!TextUtils.isEmpty(HttpConstant.SDK_RESIGN_PRIVACY)) {
                val intentWebView: Intent = Intent(
                    this@UserAgreementActivity,
                    WebViewActivity::class.java
                )
                // All eight intents in this method use the same extra key "url", and only the
                // value differs between branches.
                intentWebView.putExtra("url", HttpConstant.SDK_RESIGN_PRIVACY)
                startActivity(intentWebView)
            } else {
                val intentWebView: Intent = Intent(
                    this@UserAgreementActivity,
                    WebViewActivity::class.java
                )
                intentWebView.putExtra("url", DomainConfigFactory.domainConfig.userResignPrivacy)
                startActivity(intentWebView)
            }
        }
        AccountCodeHelper.setDebouncedClickListener(privacyAgreementTv) {

            // This link follows the same rule: SDK_USER_PRIVACY when non-empty, otherwise
            // domainConfig.userPrivacy.
            if (!TextUtils.isEmpty(HttpConstant.SDK_USER_PRIVACY)) {
                val intentWebView: Intent = Intent(
                    this@UserAgreementActivity,
                    WebViewActivity::class.java
                )
                intentWebView.putExtra(
                    "url",
                    HttpConstant.SDK_USER_PRIVACY
                )
                startActivity(intentWebView)
            } else {
                val intentWebView: Intent = Intent(
                    this@UserAgreementActivity,
                    WebViewActivity::class.java
                )
                intentWebView.putExtra(
                    "url",
                    DomainConfigFactory.domainConfig.userPrivacy)
                startActivity(intentWebView)
            }
        }
        AccountCodeHelper.setDebouncedClickListener(childPrivacyAgreementTv) {

            // The children's privacy link prefers SDK_CHILDREN_PRIVACY and otherwise falls back to
            // domainConfig.childrenPrivacy.
            if (!TextUtils.isEmpty(HttpConstant.SDK_CHILDREN_PRIVACY)) {
                val intentWebView: Intent = Intent(
                    this@UserAgreementActivity,
                    WebViewActivity::class.java
                )
                intentWebView.putExtra(
                    "url",
                    HttpConstant.SDK_CHILDREN_PRIVACY
                )
                startActivity(intentWebView)
            } else {
                val intentWebView: Intent = Intent(
                    this@UserAgreementActivity,
                    WebViewActivity::class.java
                )
                intentWebView.putExtra(
                    "url",
                    DomainConfigFactory.domainConfig.childrenPrivacy)
                startActivity(intentWebView)
            }
        }
        AccountCodeHelper.setDebouncedClickListener(thirdPrivacyAgreementTv) {

            // The third-party link prefers SDK_SHARE_LIST and otherwise falls back to
            // domainConfig.thirdListPrivacy.
            if (!TextUtils.isEmpty(HttpConstant.SDK_SHARE_LIST)) {
                val intentWebView: Intent = Intent(
                    this@UserAgreementActivity,
                    WebViewActivity::class.java
                )
                intentWebView.putExtra(
                    "url",
                    HttpConstant.SDK_SHARE_LIST
                )
                startActivity(intentWebView)
            } else {
                val intentWebView: Intent = Intent(
                    this@UserAgreementActivity,
                    WebViewActivity::class.java
                )
                intentWebView.putExtra(
                    "url",
                    DomainConfigFactory.domainConfig.thirdListPrivacy)
                startActivity(intentWebView)
            }
        }
    }

    private fun initview() {
        // Each id comes from ProxyUtils.getControl given a string name, so these names must match
        // the view ids in the layout set in onCreate.
        userAgreementTv = findViewById(ProxyUtils.getControl(this, "userAgreementTv"))
        privacyAgreementTv = findViewById(ProxyUtils.getControl(this, "privacyAgreementTv"))
        childPrivacyAgreementTv = findViewById(ProxyUtils.getControl(this, "childPrivacyAgreementTv"))
        thirdPrivacyAgreementTv = findViewById(ProxyUtils.getControl(this, "thirdPrivacyAgreementTv"))
        ivBack = findViewById(ProxyUtils.getControl(this, "iv_back"))
    }
}
