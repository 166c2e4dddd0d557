/*
 * Lets a user sign in with a phone number and an SMS code. setView inflates the layout, binds each
 * view by name and adds input limits, and init then wires the click handlers. Tapping login runs
 * login, which checks the network, the agreement checkbox and both fields before passing the pair
 * to the presenter. The presenter reports back through loginSuccess. That method either closes
 * with RESULT_OK or, when the account is flagged as being deregistered, shows a dialog whose
 * confirm button runs login again with the cancel flag set to 1. Each of the four agreement links
 * opens WebViewActivity with a configured URL or a fallback from the domain config.
 */
package com.galravex.login.view

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.login.contract.CodeLoginPresenter
import app.login.contract.LoginView
import app.login.presenter.LoginPresenter
import app.login.sms.InputFormUtils
import app.login.sms.MaxLengthTextWatcher
import app.login.sms.SmsCodeHelper
import xqg.xqh.xqg.dialog.BasicDialogHolder
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.network.net.domain.DomainConfigFactory
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.login.DataReportingManage
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean

/**
 * @Description: 验证码登录界面
 * 详细说明：用于输入手机号和验证码 进行登陆
 */
class CodeLoginActivity : BaseMvpActivity<CodeLoginPresenter>(), LoginView {
    private val TAG = "CodeLoginActivity"

    private lateinit var privacyAgreement: TextView
    /**
     * 账号输入框控件、验证码输入框控件
     */
    lateinit var mEtAccount: EditText
    private lateinit var mEtCode: EditText

    /**
     * 返回按钮
     */
    private lateinit var mIvBack: ImageView

    /**
     * 获取验证码按钮
     */
    lateinit var mTvSendCode: TextView

    /**
     * 倒计时
     */
    lateinit var mTvCountDownTime: TextView

    /**
     * 登陆按钮
     */
    private lateinit var mBtnLogin: Button
    private lateinit var checkBox: CheckBox
    private lateinit var userAgreement: TextView
    private lateinit var childPrivacy: TextView
    private lateinit var third_privacy:TextView
    private lateinit var codeLoginTitle:TextView

    /**
     * Every view used here is a lateinit field assigned only in setView, so setView must run
     * first; otherwise the first access throws UninitializedPropertyAccessException.
     */
    override fun init() {
        DataReportingManage.sendEvent("open_freelogin")
        mIvBack.setOnClickListener { finish() }
        mTvSendCode.setOnClickListener {
            val phoneNum = mEtAccount.text.toString()
            // Only a non-empty number is sent on; its format is not checked here, and its length
            // is limited only by the watcher given 11 in setView.
            if (phoneNum.isNotEmpty()) {
                DataReportingManage.sendEvent("click_freelogin_sendcode")
                SmsCodeHelper.sendPhoneCode(mTvSendCode, phoneNum)
            } else {
                // ProxyUtils.getString yields a resource id looked up by name, which
                // resources.getString then turns into the message text.
                GMToastUtils.show(this.resources.getString(ProxyUtils.getString(this, "please_input_phone")))
            }
        }
        mBtnLogin.setOnClickListener { login(0) }
        userAgreement.setOnClickListener {
            // 在线的链接
            if (!TextUtils.isEmpty(HttpConstant.SDK_RESIGN_PRIVACY)) {
                val userIntent = Intent(this, WebViewActivity::class.java)
                userIntent.putExtra("url", HttpConstant.SDK_RESIGN_PRIVACY)
                startActivity(userIntent)
            } else {
                // 本地的链接
                val userIntent = Intent(this, WebViewActivity::class.java)
                userIntent.putExtra("url", DomainConfigFactory.getDomainConfig().userResignPrivacy)
                startActivity(userIntent)
            }
        }
        privacyAgreement.setOnClickListener {
            if (!TextUtils.isEmpty(HttpConstant.SDK_USER_PRIVACY)) {
                val userIntent = Intent(this, WebViewActivity::class.java)
                userIntent.putExtra("url", HttpConstant.SDK_USER_PRIVACY)
                startActivity(userIntent)
            } else {
                // 本地的链接
                val userIntent = Intent(this, WebViewActivity::class.java)
                userIntent.putExtra("url", DomainConfigFactory.getDomainConfig().userPrivacy)
                startActivity(userIntent)
            }
        }
        childPrivacy.setOnClickListener {
            if (!TextUtils.isEmpty(HttpConstant.SDK_CHILDREN_PRIVACY)) {
                val childIntent = Intent(this, WebViewActivity::class.java)
                childIntent.putExtra("url", HttpConstant.SDK_CHILDREN_PRIVACY)
                startActivity(childIntent)
            } else {
                val childIntent = Intent(this, WebViewActivity::class.java)
                childIntent.putExtra("url", DomainConfigFactory.getDomainConfig().childrenPrivacy)
                startActivity(childIntent)
            }
        }
        third_privacy.setOnClickListener {
            //第三方信息清单
            Log.d(TAG, "三方信息清单")
            if (!TextUtils.isEmpty(HttpConstant.SDK_SHARE_LIST)) {
                val childIntent = Intent(this, WebViewActivity::class.java)
                childIntent.putExtra("url", HttpConstant.SDK_SHARE_LIST)
                Log.d(TAG, "三方信息清单2")
                startActivity(childIntent)
            } else {
                val childIntent = Intent(this, WebViewActivity::class.java)
                childIntent.putExtra("url", DomainConfigFactory.getDomainConfig().thirdListPrivacy)
                startActivity(childIntent)
            }
        }
    }

    /**
     * Created lazily by showLogOffDialog and then kept, so its callback is attached only once for
     * the life of this activity.
     */
    var basicDialogHolder: BasicDialogHolder? = null

    /**
     * is_cancel 是否是取消注销，0正常登陆，1取消注销
     */
    private fun login(is_cancel: Int) {
        // 触发登录逻辑
        // 1 检查网络
        if (!GMNetworkUtils.isNetworkConnected(this) || GMNetworkUtils.isWifiProxy(this)) {
            GMToastUtils.showLength("网络不给力哦！请检查网络")
            DataReportingManage.sendEvent("click_freelogin_login", "其他原因无法登录")
            return
        }
        if (!checkBox.isChecked) {
            DataReportingManage.sendEvent("click_freelogin_login", "未勾选隐私协议")
            GMToastUtils.show("请勾选同意《用户协议》《隐私协议》《儿童隐私保护协议》《第三方信息共享清单》")
            return
        }
        // 2 取出输入的信息
        val phoneNumer = mEtAccount.text.toString()
        val mobile_code = mEtCode.text.toString()
        // 3 处理数据
        // 3.1 检查手机号
        if (phoneNumer.isEmpty()) {
            GMToastUtils.show(ProxyUtils.getString(this, "please_input_phone"))
            return
        }
        // 3.2 检查验证码
        if (mobile_code.isEmpty()) {
            DataReportingManage.sendEvent("click_freelogin_login", "验证码信息错误")
            GMToastUtils.show(ProxyUtils.getString(this, "input_code"))
            return
        }
        // 4 执行真正的登录代码
        mPresenter.login(phoneNumer, mobile_code, is_cancel)
    }

    /**
     * The response data is not read here. The branch depends only on
     * SDKLoginManager.accountLogOffing: exactly 1 opens the confirmation dialog, while null or any
     * other value ends a normal login.
     */
    override fun loginSuccess(data: ResponseBean<LoginBean>) {
        DataReportingManage.sendEvent("click_freelogin_login", "执行登录")
        val accountLogOffing = SDKLoginManager.accountLogOffing
        if (accountLogOffing != null && accountLogOffing == 1) {
            val str = getString(ProxyUtils.getString(this, "str_account_logOffIng_desc"))
            showLogOffDialog(str)
        } else {
            // RESULT_OK tells the calling activity that the login finished, and the screen then
            // closes.
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * The holder and its callback are built on first use; later calls reuse them and only pass a
     * new message. Confirming calls login(1), which repeats every check against the current field
     * values before asking the presenter again. Dismissing does nothing, and the screen stays
     * open.
     */
    private fun showLogOffDialog(msgStr: String) {
        if (basicDialogHolder == null) {
            basicDialogHolder = BasicDialogHolder(this)
            basicDialogHolder!!.callback = object : BasicDialogHolder.BasicDialogCallback {
                override fun onHandleCallback(isOkBtn: Boolean) {
                    if (isOkBtn) {
                        //点击默认直接回调继续登陆的方法，登陆时会将注销取消
                        login(1)
                    }
                }
            }
        }
        basicDialogHolder?.show(msgStr)
    }

    /**
     * 绑定控件
     */
    override fun setView() {
        // The layout and every view id are resolved by name at runtime through ProxyUtils.
        setContentView(ProxyUtils.getLayout(this, "activity_code_login"))
        mIvBack = findViewById(ProxyUtils.getControl(this, "iv_back"))
        mTvSendCode = findViewById(ProxyUtils.getControl(this, "tv_send_code"))
        mEtAccount = findViewById(ProxyUtils.getControl(this, "et_account"))
        mEtCode = findViewById(ProxyUtils.getControl(this, "et_code"))
        mBtnLogin = findViewById(ProxyUtils.getControl(this, "btn_login"))
        mTvCountDownTime = findViewById(ProxyUtils.getControl(this, "tv_countdown_time"))
        checkBox = findViewById(ProxyUtils.getControl(this, "checkbox"))
        userAgreement = findViewById(ProxyUtils.getControl(this, "user_agreement"))
        privacyAgreement = findViewById(ProxyUtils.getControl(this, "privacy_agreement"))
        childPrivacy = findViewById(ProxyUtils.getControl(this, "child_privacy"))
        third_privacy = findViewById(ProxyUtils.getControl(this, "third_privacy"))
        codeLoginTitle =  findViewById(ProxyUtils.getControl(this, "codeLoginTitle"))

        //给验证码页面设置标题
        val value = intent.getStringExtra("KEY_PAGE_TITLE")
        if(!TextUtils.isEmpty(value)){
            codeLoginTitle.text = value
        }

        // 表单绑定
        InputFormUtils.blockSpaceInput(this.mEtCode)
        InputFormUtils.blockSpaceInput(this.mEtAccount)
        // 添加最大长输入限制
        this.mEtAccount.addTextChangedListener(MaxLengthTextWatcher(11, this.mEtAccount, this))
        this.mEtCode.addTextChangedListener(MaxLengthTextWatcher(6, this.mEtCode, this))
        // These are assigned on InputFormUtils itself, not per field, so any other screen using
        // InputFormUtils sees the same values. They are set just before bindTwoFieldButton links
        // the login button to both fields.
        InputFormUtils.firstLength = 1
        InputFormUtils.secondLength = 1
        // 绑定按钮，同时监听 2 个控件
        InputFormUtils.bindTwoFieldButton(this, mEtAccount, mEtCode, mBtnLogin)
    }

    /**
     * Login calls go through the CodeLoginPresenter type, while the instance is a
     * LoginPresenter.
     */
    override fun createPresenter(): CodeLoginPresenter {
        return LoginPresenter()
    }

}
