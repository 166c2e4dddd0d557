/*
 * Runs a registration screen. init looks up the views by name through ProxyUtils, wires the
 * agreement links, input limits and show-password toggles, and checks the form when the register
 * button is tapped. Only a form that passes every check is stored in sentAccount and sentPassword
 * and passed to the presenter's register. The presenter answers through the PasswordRegisterView
 * callbacks: bindPhoneAndLogin opens the phone binding screen with the token and the stored
 * credentials, and logOffAccountRegisterError shows a dialog. The binding screen is started for a
 * result, and a RESULT_OK reply closes this screen as well.
 */
package com.galravex.login.view

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.network.net.domain.DomainConfigFactory
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.DataReportingManage
import com.galravex.login.LoginConstants
import com.galravex.login.bean.LoginBean
import app.login.contract.PasswordRegisterPresenter
import app.login.contract.PasswordRegisterView
import app.login.presenter.PasswordRegisterPresenterImpl
import app.login.sms.InputFormUtils
import app.login.sms.MaxLengthTextWatcher
import sdk.base.core.ui.helper.ExitHelper
import xqg.xqh.xqg.dialog.BasicDialogHolder

class PasswordRegisterActivity : BaseMvpActivity<PasswordRegisterPresenter>(), PasswordRegisterView {
    /**
     * Created on the first registration error and reused after that, so repeated errors go through
     * one holder instead of building a new one each time.
     */
    var basicDialogHolder: BasicDialogHolder? = null
    private lateinit var isShowPassword: CheckBox
    private lateinit var isShowAgainPassword: CheckBox
    private lateinit var back: ImageView
    private lateinit var etAccount: EditText
    private lateinit var etPassword: EditText
    private lateinit var etAgainPassword: EditText
    private lateinit var checkBox: CheckBox
    private lateinit var childPrivacy: TextView
    private lateinit var privacyAgreement: TextView
    private lateinit var userAgreement: TextView
    private lateinit var btnRegister: Button
    private lateinit var third_privacy: TextView
    /**
     * Set only in the final branch of the register click, just before register is called, so
     * bindPhoneAndLogin forwards exactly what was sent; both stay empty until a form passes every
     * check.
     */
    private var sentAccount = ""
    private var sentPassword = ""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Close this screen once the phone binding screen reports success
        if (requestCode == LoginConstants.CODE_LOGIN_REQUEST && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_password_register"))
    }

    override fun createPresenter(): PasswordRegisterPresenter {
        return PasswordRegisterPresenterImpl()
    }

    /**
     * The safe cast gives null when the payload is not a LoginBean, and TextUtils.isEmpty treats a
     * null token as empty, so a missing or wrong payload only logs and opens nothing.
     */
    override fun bindPhoneAndLogin(data: ResponseBean<*>) {
        val loginBean = data.data as? LoginBean
        val uToken = loginBean?.uToken
        if (!TextUtils.isEmpty(uToken)) {
            // Uses the same request code that onActivityResult checks, which lets a successful
            // binding close this screen.
            val intent = Intent(this, BindPhoneAndLoginActivity::class.java)
                .putExtra("KEY_U_TOKEN", uToken)
                .putExtra("KEY_ACCOUNT", sentAccount)
                .putExtra("KEY_PASSWORD", sentPassword)
            // The account and password sent with the registration go on to the binding screen.
            startActivityForResult(intent, LoginConstants.CODE_LOGIN_REQUEST)
        } else {
            Log.i("SDKConfigure", "uToken isEmpty")
        }
    }

    /**
     * Every lateinit view is assigned here before any listener is set, because the listeners and
     * the later callbacks read these fields.
     */
    override fun init() {
        DataReportingManage.sendEvent("open_register")
        checkBox = findViewById(ProxyUtils.getControl(this, "checkbox"))
        userAgreement = findViewById(ProxyUtils.getControl(this, "user_agreement"))
        privacyAgreement = findViewById(ProxyUtils.getControl(this, "privacy_agreement"))
        childPrivacy = findViewById(ProxyUtils.getControl(this, "child_privacy"))
        back = findViewById(ProxyUtils.getControl(this, "ivback"))
        isShowAgainPassword = findViewById(ProxyUtils.getControl(this, "is_show_again_password"))
        isShowPassword = findViewById(ProxyUtils.getControl(this, "is_show_password"))
        etAccount = findViewById(ProxyUtils.getControl(this, "et_account"))
        etAgainPassword = findViewById(ProxyUtils.getControl(this, "et_again_password"))
        etPassword = findViewById(ProxyUtils.getControl(this, "et_password"))
        btnRegister = findViewById(ProxyUtils.getControl(this, "btn_register"))
        third_privacy = findViewById(ProxyUtils.getControl(this, "third_privacy"))

        // These shared fields on InputFormUtils are set to zero on each init, before
        // bindThreeFieldButton is called, so this screen starts from zero whatever an earlier
        // caller left in them.
        InputFormUtils.lengthA = 0;
        InputFormUtils.lengthB = 0;
        InputFormUtils.lengthC = 0
        InputFormUtils.bindThreeFieldButton(this, etAccount, etPassword, etAgainPassword, btnRegister)

        // Each of the four agreement links uses the same rule: the HttpConstant address when it is
        // not the empty string, otherwise the matching field from the current domain config,
        // opened in WebViewActivity under the "url" extra.
        userAgreement.setOnClickListener {
            if(HttpConstant.SDK_RESIGN_PRIVACY != ""){
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_RESIGN_PRIVACY)
                startActivity(intent)
            }else{
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", DomainConfigFactory.getDomainConfig().userResignPrivacy)
                startActivity(intent)
            }
        }
        privacyAgreement.setOnClickListener {
            if(HttpConstant.SDK_USER_PRIVACY != ""){
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_USER_PRIVACY)
                startActivity(intent)
            }else{
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", DomainConfigFactory.getDomainConfig().userPrivacy)
                startActivity(intent)
            }
        }
        childPrivacy.setOnClickListener {
            if(HttpConstant.SDK_CHILDREN_PRIVACY != ""){
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_CHILDREN_PRIVACY)
                startActivity(intent)
            }else{
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", DomainConfigFactory.getDomainConfig().childrenPrivacy)
                startActivity(intent)
            }
        }
        third_privacy.setOnClickListener {
            if(HttpConstant.SDK_SHARE_LIST != ""){
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_SHARE_LIST)
                startActivity(intent)
            }else{
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", DomainConfigFactory.getDomainConfig().thirdListPrivacy)
                startActivity(intent)
            }
        }
        // All three fields get the same limit of 20, passed with the field and this activity to
        // MaxLengthTextWatcher.
        etPassword.addTextChangedListener(MaxLengthTextWatcher(20, etPassword,this))
        etAgainPassword.addTextChangedListener(MaxLengthTextWatcher(20, etAgainPassword,this))
        etAccount.addTextChangedListener(MaxLengthTextWatcher(20, etAccount,this))

        InputFormUtils.blockSpaceInput(etAccount)
        InputFormUtils.blockSpaceInput(etPassword)
        InputFormUtils.blockSpaceInput(etAgainPassword)
        back.setOnClickListener { finish() }
        // Both password fields start masked, which matches the unchecked state of the two
        // show-password boxes.
        etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        etAgainPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        isShowPassword.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Keeps the cursor at the end of the text after the transformation method is swapped,
            // so typing carries on where it stopped.
            etPassword.setSelection(etPassword.text.length)
        }
        isShowAgainPassword.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                etAgainPassword.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                etAgainPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            etAgainPassword.setSelection(etAgainPassword.text.length)
        }
        btnRegister.setOnClickListener {
            // With no network the click is reported, ExitHelper.exit is called and the form is not
            // checked at all.
            if (!InputFormUtils.isNetworkAvailable(this)) {
                DataReportingManage.sendEvent("click_register", "其他原因无法注册")
                ExitHelper.exit(this)
                return@setOnClickListener
            }
            val account = etAccount.text.toString()
            val password = etPassword.text.toString()
            val againPassword = etAgainPassword.text.toString()
            // Only the first failing branch runs, so one tap shows one message and reports one
            // event. The order matters: with account "abc123" and both passwords "abc123", the
            // empty and mismatch checks pass and the same-as-account branch is hit before any
            // length rule. With account "abc12" and password "pass12", the length branch for the
            // account is hit because "abc12" has 5 characters.
            when {
                // The text comes from toString on the field, so it is never null here and this
                // only catches an empty string.
                account.isNullOrEmpty() -> {
                    GMToastUtils.show(ProxyUtils.getString(this, "input_account"))
                    DataReportingManage.sendEvent(
                        "click_register",
                        "注册信息错误,请输入996账号"
                    )
                }

                // Either password field being empty shows the same message, so the mismatch check
                // below always compares two non-empty strings.
                password.isNullOrEmpty() || againPassword.isNullOrEmpty() -> {
                    GMToastUtils.show(ProxyUtils.getString(this, "input_password"))
                    DataReportingManage.sendEvent(
                        "click_register",
                        "注册信息错误,请输入密码"
                    )
                }

                password != againPassword -> {
                    GMToastUtils.show(ProxyUtils.getString(this, "password_different"))
                    DataReportingManage.sendEvent(
                        "click_register",
                        "注册信息错误,两次密码不一致"
                    )
                }

                // Compared exactly, so a password that differs from the account only in letter
                // case passes this check.
                password == account -> {
                    GMToastUtils.show(
                        ProxyUtils.getString(
                            this,
                            "account_and_password_cannot_be_the_same"
                        )
                    )
                    DataReportingManage.sendEvent(
                        "click_register",
                        "注册信息错误,账号不能与密码相同"
                    )
                }

                // Both length rules need at least 6 characters, and the upper limit comes from the
                // watchers set in init.
                account.length < 6 -> {
                    GMToastUtils.show(ProxyUtils.getString(this, "account_size"))
                    DataReportingManage.sendEvent(
                        "click_register",
                        "注册信息错误,账号长度不得低于6位"
                    )
                }

                password.length < 6 -> {
                    GMToastUtils.show(ProxyUtils.getString(this, "password_size"))
                    DataReportingManage.sendEvent(
                        "click_register",
                        "注册信息错误,密码长度不得低于6位"
                    )
                }

                // The password is checked for the letter and digit mix before the account, so a
                // form where both fail reports the password.
                !InputFormUtils.isAlphanumericMixed(password) -> {
                    GMToastUtils.show(ProxyUtils.getString(this, "numberAndEnglish"))
                    DataReportingManage.sendEvent(
                        "click_register",
                        "注册信息错误,密码必须包含数字和字母"
                    )
                }

                !InputFormUtils.isAlphanumericMixed(account) -> {
                    GMToastUtils.show(ProxyUtils.getString(this, "account_num_Edg"))
                    DataReportingManage.sendEvent(
                        "click_register",
                        "注册信息错误,账号必须包含数字和字母"
                    )
                }

                // Agreement consent is checked last, so any field error is shown before the
                // consent reminder.
                !checkBox.isChecked -> {
                    DataReportingManage.sendEvent("click_register", "未勾选隐私协议")
                    GMToastUtils.show("请勾选同意《用户协议》《隐私协议》《儿童隐私保护协议》《第三方信息共享清单》")
                }

                else -> {
                    // Stored before the request goes out, since bindPhoneAndLogin reads these
                    // fields when the presenter answers.
                    sentAccount = account
                    sentPassword = password
                    mPresenter.register(account, password)
                }
            }
        }
    }

    /**
     * The message is loaded by resource name through ProxyUtils and shown in the shared dialog.
     */
    override fun logOffAccountRegisterError() {
        val agreementStr:String = getString(ProxyUtils.getString(this, "str_account_logOff_register_error"))
        showRegisterError(agreementStr)
    }

    /**
     * Creates the dialog holder on first use and shows each later message in that same instance.
     */
    private fun showRegisterError(msgStr: String) {
        if (basicDialogHolder == null) {
            basicDialogHolder = BasicDialogHolder(this)
        }
        basicDialogHolder?.show(msgStr)
    }
}
