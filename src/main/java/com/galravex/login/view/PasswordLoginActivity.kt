/*
 * Runs the password login screen and sends the user on to the other login, register and recovery
 * screens. init binds views by resource name and fills the fields from the presenter's first saved
 * account. It then builds the history popup and posts InitYidunRequest, whose answer decides
 * whether the one-tap entry and the fast-register button show; setListener wires the clicks last.
 * Password login goes through login(), which checks the network, the inputs and the agreement box,
 * picks a device id and calls the presenter, which answers through the PasswordLoginView methods
 * here. One-tap login runs initYiDun, then yiDunLogin, which prefetches the number, calls onePass
 * and sends YidunLoginRequest. Both paths share showLogOffDialog, which retries with is_cancel 1
 * after the user confirms.
 */
package com.galravex.login.view

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.network.net.domain.DomainConfigFactory
import com.galravex.lib.oaid.OAIDConstants
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.login.DataReportingManage
import com.galravex.login.LoginConstants
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.InitYiDunBean
import com.galravex.login.bean.LoginBean

import app.login.contract.PasswordLoginPresenter
import app.login.contract.PasswordLoginView
import app.login.log.LoginAccountAdapter
import app.login.presenter.BoxTokenSaver
import app.login.presenter.PasswordLoginPresenterImpl
import app.login.request.InitYidunRequest
import app.login.request.YidunLoginRequest
import app.login.session.SessionStore
import app.login.sms.AccountCodeHelper
import app.login.sms.InputFormUtils
import app.login.core.widget.RecyclerItemDecoration
import xqg.xqh.xqg.dialog.BasicDialogHolder
import sdk.base.core.ui.helper.ExitHelper

/**
 * 密码登录页面
 */
class PasswordLoginActivity : BaseMvpActivity<PasswordLoginPresenter>(),
    PasswordLoginView, ActivityCompat.OnRequestPermissionsResultCallback {
    internal var TAG = "PasswordLoginActivity"

    // 控件初始化
    private lateinit var etAccount: EditText
    /**
     * Snapshot of the account field, written only in login(); loginSuccess saves this value, so it
     * stays "" until a login attempt has been made.
     */
    var account: String? = ""
    var password: String? = ""
    private lateinit var etPassword: EditText
    private lateinit var btnLogin: Button
    private lateinit var tvRegister: TextView
    /**
     * Starts hidden or shown as the layout sets it; the startup config request makes it visible
     * when switch is 1, and a tap hides it again when switch is no longer 1.
     */
    internal lateinit var tvQuestion: LinearLayout
    private lateinit var tvForgetPassword: TextView
internal lateinit var fastRegisterBtn: Button
    private lateinit var tvCodeLogin: TextView
    private lateinit var isShowPassword: CheckBox
    private lateinit var checkBox: CheckBox
    private lateinit var userAgreement: TextView
    private lateinit var privacyAgreement: TextView
    private lateinit var childPrivacy: TextView
    private lateinit var third_privacy: TextView
    private lateinit var mCbAccount: CheckBox
    /**
     * Created in init; hidePopWindow dereferences it with !!, so no popup call may run before
     * init.
     */
    private var mPopWindow: PopupWindow? = null
    private lateinit var mProgressBar: ImageView
    private lateinit var mLoadAnim: Animation
    private lateinit var mTvVersionCode: TextView
    /**
     * Set to this in setView.
     */
    var activity: PasswordLoginActivity? = null

    /**
     * Created on the first showLogOffDialog call and reused afterwards. Its callback reads
     * logOffForYiDun at click time, so the most recent showLogOffDialog call decides which login
     * path a confirmation retries.
     */
    var basicDialogHolder: BasicDialogHolder? = null
    /**
     * Written by every showLogOffDialog call: true makes a confirmation rerun yiDunLogin(1), false
     * makes it rerun login(1).
     */
    private var logOffForYiDun = false
    /**
     * 显示/隐藏登录账户下拉列表(CheckBox)
     *
     * @param isShow 显示/隐藏
     */
    override fun showAccountDropDownList(isShow: Boolean) {
        // GONE removes the toggle from layout instead of leaving an empty gap.
        if (isShow) {
            mCbAccount.visibility = View.VISIBLE
        } else {
            mCbAccount.visibility = View.GONE
        }
    }


    /**
     * 密码登录成功回调
     *
     * @param data 登录信息
     */
    override fun loginSuccess(data: ResponseBean<LoginBean>) {
        //注销账户中
        val isLoginOff = SDKLoginManager.accountLogOffing
        // A value of 1 in the shared SDKLoginManager field stops the success path. Nothing is
        // reported, saved or finished; the dialog is shown with isYiDunLogin false, so confirming
        // calls login(1).
        if (isLoginOff != null && isLoginOff == 1) {
            val msg =
                getString(ProxyUtils.getString(this, "str_account_logOffIng_desc"))
                showLogOffDialog(false, msg)
            return
        }

        // Sent only after the cancellation check has passed, so a blocked login never reports this
        // event.
        DataReportingManage.sendEvent("click_login","执行登录")
        //sdk内部记录登录的账号
        BoxTokenSaver().saveBoxToken(account + "")
        // Closes the screen only after the account has been recorded.
        finish()
    }


    /**
     * Reports the failure code and message as an event; the screen stays open and shows nothing.
     */
    override fun loginError(data: ResponseBean<*>) {
        DataReportingManage.sendEvent("click_login","登录信息错误,code:"+data.code+",msg:"+data.msg)
    }

    /**
     * Opens the reminder screen with the server message; this screen stays underneath.
     */
    override fun loginVerify(msg: String) {
        LoginVerifyRemindActivity.toAct(this, msg)
    }


    /**
     * A payload that is not a LoginBean is only logged. Otherwise the phone-verify screen starts
     * for CODE_LOGIN_REQUEST, so onActivityResult closes this screen when it returns RESULT_OK.
     */
    override fun verifyPhoneLogin(data: ResponseBean<*>) {
        val loginBean = data.data as? LoginBean
        if (loginBean != null) {
            startActivityForResult(
                Intent(this, PhoneVerifyLoginActivity::class.java)
                    .putExtra("KEY_PHONE", loginBean.uPhone)
                    .putExtra("KEY_U_TOKEN", loginBean.uToken), LoginConstants.CODE_LOGIN_REQUEST
            )
        } else {
            Log.i("SDKConfigure", "verifyPhoneLogin loginBean is null")
        }
    }


    /**
     * 绑定手机号登录
     *
     * @param data 账户对象
     */
    override fun bindPhoneAndLogin(data: ResponseBean<*>) {
        // The safe cast and ?. mean a missing bean and a null or empty uToken all end in the log
        // line below.
        val loginBean = data.data as? LoginBean
        val uToken = loginBean?.uToken
        if (!TextUtils.isEmpty(uToken)) {
            startActivityForResult(
                Intent(this, BindPhoneAndLoginActivity::class.java)
                    .putExtra("KEY_U_TOKEN", uToken), LoginConstants.CODE_LOGIN_REQUEST
            )
        } else {
            Log.i("SDKConfigure", "uToken isEmpty")
        }
    }

    /**
     * Requires LoginConstants.USE_LOGIN to equal 1; any other value shows a toast and finishes the
     * activity.
     */
    override fun init() {
        if (LoginConstants.USE_LOGIN != 1) {
            GMToastUtils.show("权限不足")
            finish()
        }
        DataReportingManage.sendEvent("open_login")
        //控件绑定
        tvQuestion = findViewById(ProxyUtils.getControl(this, "tv_question_"))
        checkBox = findViewById(ProxyUtils.getControl(this, "checkbox"))
        userAgreement = findViewById(ProxyUtils.getControl(this, "user_agreement"))
        privacyAgreement = findViewById(ProxyUtils.getControl(this, "privacy_agreement"))
        childPrivacy = findViewById(ProxyUtils.getControl(this, "child_privacy"))
        third_privacy = findViewById(ProxyUtils.getControl(this, "third_privacy"))
        btnLogin = findViewById(ProxyUtils.getControl(this, "btn_psw_login"))
        etAccount = findViewById(ProxyUtils.getControl(this, "et_psw_login_account"))
        etPassword = findViewById(ProxyUtils.getControl(this, "et_psw_login_password"))
        mCbAccount = findViewById(ProxyUtils.getControl(this, "cb_psw_login_account"))
        tvCodeLogin = findViewById(ProxyUtils.getControl(this, "tv_code_login"))
        tvForgetPassword = findViewById(ProxyUtils.getControl(this, "tv_forget_password"))
        tvRegister = findViewById(ProxyUtils.getControl(this, "tv_register"))
        isShowPassword = findViewById(ProxyUtils.getControl(this, "cb_show_password"))
        mProgressBar = findViewById(ProxyUtils.getControl(this, "iv_psw_progressbar"))
        mTvVersionCode = findViewById(ProxyUtils.getControl(this, "tv_versionCode"))
        fastRegisterBtn = findViewById(ProxyUtils.getControl(this, "fastRegisterBtn"))
        // Label shows the SDK version name taken from GMSDKUtil.
        mTvVersionCode.text = "SDK版本号:" + GMSDKUtil.getSDKVersionName()


        //加载进度条动画
        mLoadAnim = AnimationUtils.loadAnimation(this, ProxyUtils.getAnim(this, "xqhy_loading"))
        //匀速旋转
        mLoadAnim.interpolator = LinearInterpolator()

        //密码输入自动过滤空格
        InputFormUtils.blockSpaceInput(etAccount)
        // Both fields drop spaces as they are typed.
        InputFormUtils.blockSpaceInput(etPassword)
        // These counters live on InputFormUtils, not on this screen, so they are set to 0 before
        // bindTwoFieldButton ties btnLogin to these two fields.
        InputFormUtils.firstLength = 0
        InputFormUtils.secondLength = 0
        //登录按钮监听账号输入框和密码输入框，并相应是否显示
        InputFormUtils.bindTwoFieldButton(this, etAccount, etPassword, btnLogin)
        //先网络请求获取初始化易盾参数
        val initYidunRequest = InitYidunRequest()
        // The startup request only records config and toggles views; it never starts one-tap
        // login.
        initYidunRequest.setCallBack(object :
            AbsBaseRequest.CallBack<ResponseBean<InitYiDunBean>>() {
            override fun onRequestSuccess(data: ResponseBean<InitYiDunBean>?) {
                Log.e("GAMESDKCONTANT", "" + data?.data?.businessId )
                data?.data?.let {
                    // When switch is 1, a businessId that is not "" is stored as YIDUN_KEY, SWITCH
                    // is set and the one-tap entry shows. A null businessId also passes the != ""
                    // test: YIDUN_KEY then keeps its old value, but SWITCH becomes 1 and
                    // tvQuestion still appears.
                    if (it.switch == 1) {
                        if (it.businessId != "") {
                            it.businessId?.let {
                                HttpConstant.YIDUN_KEY = it
                            }

                            // The !! cannot throw here because switch has just compared equal to
                            // 1.
                            HttpConstant.SWITCH = it.switch!!
                            if (HttpConstant.SWITCH == 1) {
                                tvQuestion.visibility = View.VISIBLE
                            }
                            Log.e(TAG, "易盾参数:" + HttpConstant.YIDUN_KEY)

                        } else {
                            Log.e(TAG, "易盾一键登录参数为空")
                        }

                    }
                    // Checked apart from the switch branch, so the fast-register button follows
                    // quickRegStatus even when one-tap login is off.
                    if (it.quickRegStatus == 1) {
                        fastRegisterBtn.visibility = View.VISIBLE
                    } else {
                        fastRegisterBtn.visibility = View.GONE
                    }

                }
            }

            // On failure no view changes, so tvQuestion and fastRegisterBtn keep the visibility
            // they had.
            override fun onRequestDefeat(data: ResponseBean<*>?) {

            }
        })
        initYidunRequest.sendPostRequest()

        // Each tap fetches the config again, so a switch turned off on the server is seen at tap
        // time. A switch other than 1 gives a toast and hides the entry; a non-empty businessId
        // starts initYiDun; an empty one is only logged.
        tvQuestion.setOnClickListener {
            val initYidunRequest = InitYidunRequest()
            initYidunRequest.setCallBack(object :
                AbsBaseRequest.CallBack<ResponseBean<InitYiDunBean>>() {
                override fun onRequestSuccess(data: ResponseBean<InitYiDunBean>?) {
                    Log.e("GAMESDKCONTANT", "" + data?.data?.businessId)
                    data?.data?.let {
                        if (it.quickRegStatus == 1) {
                            fastRegisterBtn.visibility = View.VISIBLE
                        } else {
                            fastRegisterBtn.visibility = View.GONE
                        }
                        if (it.switch != 1) {
                            GMToastUtils.show("“一键登录”服务已暂停，请联系官方GM！")
                            tvQuestion.visibility = View.GONE

                        } else if (!it.businessId.isNullOrEmpty()) {

                            HttpConstant.SWITCH = it.switch!!
                            it.businessId?.let {
                                // Builds a fresh QuickLogin for this businessId and starts
                                // yiDunLogin(0) at once; YIDUN_KEY is not updated on this path.
                                initYiDun(this@PasswordLoginActivity, it, HttpConstant.SDK_GAME_ID, HttpConstant.SDK_APPID)
                            }

                            Log.e(TAG, "易盾参数:" + HttpConstant.YIDUN_KEY)

                        } else {
                            Log.e(TAG, "易盾一键登录参数为空")
                        }
                    }
                }

                override fun onRequestDefeat(data: ResponseBean<*>?) {

                }
            })
            initYidunRequest.sendPostRequest()
        }

        // Each of the four agreement links opens WebViewActivity with the URL from HttpConstant
        // when that string is non-empty, and otherwise with the matching field of the current
        // domain config.
        userAgreement.setOnClickListener {
            if (!TextUtils.isEmpty(HttpConstant.SDK_RESIGN_PRIVACY)) {
                val intent =
                    Intent(this@PasswordLoginActivity, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_RESIGN_PRIVACY)
                startActivity(intent)

            } else {
                Log.d(TAG, "init2: " + DomainConfigFactory.getDomainConfig().userResignPrivacy)

                val intent =
                    Intent(this@PasswordLoginActivity, WebViewActivity::class.java)
                intent.putExtra("url", DomainConfigFactory.getDomainConfig().userResignPrivacy)
                startActivity(intent)
            }
        }

        privacyAgreement.setOnClickListener {

            if (!TextUtils.isEmpty(HttpConstant.SDK_USER_PRIVACY)) {
                val intent =
                    Intent(this@PasswordLoginActivity, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_USER_PRIVACY)
                startActivity(intent)

            } else {
                Log.d(TAG, "init4: " + DomainConfigFactory.getDomainConfig().userPrivacy)

                val intent =
                    Intent(this@PasswordLoginActivity, WebViewActivity::class.java)
                intent.putExtra("url", DomainConfigFactory.getDomainConfig().userPrivacy)
                startActivity(intent)
            }
        }
        childPrivacy.setOnClickListener {

            if (!TextUtils.isEmpty(HttpConstant.SDK_CHILDREN_PRIVACY)) {
                val intent =
                    Intent(this@PasswordLoginActivity, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_CHILDREN_PRIVACY)
                startActivity(intent)
            } else {
                val intent =
                    Intent(this@PasswordLoginActivity, WebViewActivity::class.java)
                intent.putExtra(
                    "url",
                    DomainConfigFactory.getDomainConfig().childrenPrivacy
                )
                startActivity(intent)
            }

        }

        third_privacy.setOnClickListener {
            Log.d(TAG, "三方信息清单")
            if (!TextUtils.isEmpty(HttpConstant.SDK_SHARE_LIST)) {
                val intent =
                    Intent(this@PasswordLoginActivity, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_SHARE_LIST)
                Log.d(TAG, "三方信息清单2")
                startActivity(intent)
            } else {
                val intent =
                    Intent(this@PasswordLoginActivity, WebViewActivity::class.java)
                intent.putExtra(
                    "url",
                    DomainConfigFactory.getDomainConfig().thirdListPrivacy
                )
                startActivity(intent)
            }

        }

        //如果有账户缓存，将第一位缓存显示在密码登录账户及密码输入框
        val account = if (mPresenter.getPasswordLoginList().size > 0) mPresenter.getPasswordLoginList()[0].account ?: "" else ""
        // Only the first saved entry is used; an empty list leaves both fields empty. These locals
        // shadow the account and password fields, which stay untouched until login() runs.
        val password = if (mPresenter.getPasswordLoginList().size > 0) mPresenter.getPasswordLoginList()[0].password
            ?: "" else ""
        etAccount.setText(account)
        etPassword.setText(password)
        // Puts the cursor after the last character of the filled account.
        etAccount.setSelection(account.length)//定位光标
        //初始化popWindow显示历史密码登录账户及密码
        val view = LayoutInflater.from(this)
            .inflate(ProxyUtils.getLayout(this, "pop_psw_login_account"), null)
        // The history list is built in code and added into this container of the popup layout.
        val layout = view.findViewById<ConstraintLayout>(ProxyUtils.getControl(this, "constraintLayout"))
        // Must come before setListener, which dereferences the adapter this call creates.
        addrecyclerview(layout, account)
        // Width comes from the dp_221 dimension; the height wraps the list.
        mPopWindow = PopupWindow(
            view,
            this.resources.getDimensionPixelSize(ProxyUtils.getDimen(this, "dp_221")),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // PopupWindow needs a background drawable for outside touches to dismiss it, so a
        // transparent one is set.
        mPopWindow!!.setBackgroundDrawable(resources.getDrawable(ProxyUtils.getDrawable(this, "transparent")))

        //设置点击外部popwindow关闭
        mPopWindow!!.isOutsideTouchable = true
        // Focusable lets the popup take touch and key events, so the back key closes it first.
        mPopWindow!!.isFocusable = true

        //添加pop窗口关闭事件
        mPopWindow!!.setOnDismissListener { mCbAccount.isChecked = false }


        // Runs last because its listeners need the popup and the adapter created above.
        setListener()

    }

    /**
     * Creates the history RecyclerView with a vertical divider of dp_1 and stores its adapter in
     * mLoginAccountAdapter.
     */
    private fun addrecyclerview(constraintLayout: ConstraintLayout, account: String) {
        val recyclerView = RecyclerView(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(
            RecyclerItemDecoration(
                RecyclerView.VERTICAL,
                this.resources.getDimensionPixelSize(ProxyUtils.getDimen(this, "dp_1"))
            )
        )
        // The adapter gets the presenter's saved list; currentAccount is the prefilled account
        // from init.
        mLoginAccountAdapter = LoginAccountAdapter(mPresenter.getPasswordLoginList(), this)

        //设置当前账户
        mLoginAccountAdapter!!.currentAccount = account

        recyclerView.adapter = mLoginAccountAdapter

        //添加到页面控件
        constraintLayout.addView(recyclerView)
    }

    /**
     * Null until addrecyclerview runs; setListener dereferences it with !!.
     */
    private var mLoginAccountAdapter: LoginAccountAdapter? = null

    /**
     * 封装点击登录触发事件；
     *
     * 如果未输入账号，提示输入账号；
     * 如果未输入密码，提示输入密码；
     * 如果未勾选用户协议选择框，提示操作
     *
     * @param is_cancel
     */
    internal fun login(is_cancel: Int) {
     // First gate: the device must be connected and not going through a Wi-Fi proxy; otherwise a
     // toast shows and the event is reported.
     if(GMNetworkUtils.isNetworkConnected(this)&& !GMNetworkUtils.isWifiProxy(this)) {
         // Copied into the fields so loginSuccess can save the account later.
         account = etAccount.text.toString()
         password = etPassword.text.toString()

         // Checks run in a fixed order, account, then password, then the agreement box, and only
         // the first failure is shown.
         if (!account.isNullOrEmpty()) {
             if (!password.isNullOrEmpty()) {
                 if (checkBox.isChecked) {
                     // Asks the PackageManager whether this package holds READ_PHONE_STATE.
                     val selfPermission = this.packageManager.checkPermission(
                         Manifest.permission.READ_PHONE_STATE,
                         packageName
                     )
                     val isPermissionOk = (selfPermission == PackageManager.PERMISSION_GRANTED)
                     // The network is checked a second time; a failure here shows
                     // ExitHelper.showNetworkTip instead of a toast.
                     if (GMNetworkUtils.isNetworkConnected(this)) {
                         if (isPermissionOk) {
                             // Device id choice: permission granted with an IMEI uses the IMEI;
                             // granted with no IMEI uses the OAID, else ANDROID_ID; no permission
                             // uses ANDROID_ID. If the chosen id is null, no request is sent and
                             // nothing is shown.
                             val imei = HttpConstant.IMEI
                             if (imei != null) {
                                 mPresenter.loginWithPassword(account!!, password!!, imei,is_cancel)
                                 Log.e(TAG, imei)
                             } else {
                                 // Example: permission granted, IMEI null and OAID null, so
                                 // getphoneID supplies the id.
                                 val UUid = OAIDConstants.OAID ?: getphoneID()
                                 if (UUid != null) {
                                     mPresenter.loginWithPassword(account!!, password!!, UUid,is_cancel)
                                 }
                                 OAIDConstants.OAID?.let {
                                     Log.e(TAG, it)
                                 }
                             }
                         } else {
                             val phoneID = getphoneID()
                             if (phoneID != null) {
                                 mPresenter.loginWithPassword(account!!, password!!, phoneID,is_cancel)
                             }
                             Log.e(TAG, "PassWordActivityAndroidId" + getphoneID())
                         }
                     } else {
                         ExitHelper.showNetworkTip(this)
                     }
                 } else {
                     GMToastUtils.show("请勾选同意《用户协议》《隐私协议》《儿童隐私保护协议》《第三方信息共享清单》")
                     DataReportingManage.sendEvent("click_login","未勾选隐私协议")
                 }
             } else {
                 GMToastUtils.show(ProxyUtils.getString(this, "input_password"))
             }
         } else {
             GMToastUtils.show(ProxyUtils.getString(this, "input_account"))
         }
     }else{
         GMToastUtils.showLength("网络不给力哦！请检查网络")
         DataReportingManage.sendEvent("click_login","其他原因无法登录")
     }
    }

    /**
     * Shows the cancellation dialog with msgStr and records which path a confirmation should
     * retry.
     */
    internal fun showLogOffDialog(isYiDunLogin:Boolean,msgStr:String){
        logOffForYiDun = isYiDunLogin
        if(basicDialogHolder== null){
            basicDialogHolder = BasicDialogHolder(this)
            basicDialogHolder!!.callback = object : BasicDialogHolder.BasicDialogCallback{
                override fun onHandleCallback(isOkBtn: Boolean) {
                    if (isOkBtn){
                        if (logOffForYiDun){
                            // Reruns the whole one-tap flow, prefetch included, with is_cancel 1.
                            yiDunLogin(1)
                        }else{
                            // Rereads both fields and repeats every check in login(), this time
                            // with is_cancel 1.
                            login(1)
                        }
                    }

                }

            }
        }



        basicDialogHolder?.let {
            it.show(msgStr)

        }

    }

    /**
     * Returns Settings.Secure.ANDROID_ID, which the platform may give as null.
     */
    fun getphoneID(): String? {
        return Settings.Secure.getString(
            this.contentResolver,
            Settings.Secure.ANDROID_ID
        );
    }


    /**
     * 监听事件，账号的历史账号下拉框；查看密码；修改密码跳转页面；点击登录时输入检测；
     */
    private fun setListener() {
        //密码明文和隐藏
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance())
        // Switches between masked and plain text and puts the cursor back at the end after each
        // switch.
        isShowPassword.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
            } else {
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance())
            }
            //使密码显示时一直在输入框的末尾
            etPassword.setSelection(etPassword.text.length)
        }

        //登录
       AccountCodeHelper.setDebouncedClickListener(btnLogin){
           // A click sends is_cancel 0; only a confirmation in showLogOffDialog sends 1.
           login(0)
       }
        //手机账号验证码登录
        AccountCodeHelper.setDebouncedClickListener(tvCodeLogin){
            // Code login starts for CODE_LOGIN_REQUEST, so its RESULT_OK closes this screen too.
            if (GMNetworkUtils.isNetworkConnected(this)&&!GMNetworkUtils.isWifiProxy(this)) {
                DataReportingManage.sendEvent("click_freelogin")
                val intent = Intent(this@PasswordLoginActivity, CodeLoginActivity::class.java)
                startActivityForResult(intent, LoginConstants.CODE_LOGIN_REQUEST)
            }else{
                GMToastUtils.showLength("网络不给力哦！请检查网络")
            }
        }
        //注册
        AccountCodeHelper.setDebouncedClickListener(tvRegister){
            // Register starts without a result code, so this screen stays open after it.
            if (GMNetworkUtils.isNetworkConnected(this)&&!GMNetworkUtils.isWifiProxy(this)) {
                DataReportingManage.sendEvent("click_996register")
                val intent = Intent(this@PasswordLoginActivity, PasswordRegisterActivity::class.java)
                startActivity(intent)
            }else{
                GMToastUtils.showLength("网络不给力哦！请检查网络")
            }
        }
        //一键注册
        AccountCodeHelper.setDebouncedClickListener(fastRegisterBtn){
            // Unlike the entries around it, this one opens without a network or proxy check.
            val intent = Intent(this@PasswordLoginActivity, FastRegisterActivity::class.java)
            startActivity(intent)
        }
        //忘记密码
        AccountCodeHelper.setDebouncedClickListener(tvForgetPassword){
            if (GMNetworkUtils.isNetworkConnected(this)&&!GMNetworkUtils.isWifiProxy(this)) {
                DataReportingManage.sendEvent("click_forgetpassword")
                val intent = Intent(this@PasswordLoginActivity, FindUserNamePhoneChangePwdActivity::class.java)
                startActivity(intent)
            }else{
                GMToastUtils.showLength("网络不给力哦！请检查网络")
            }
        }

        //历史账户列表点击监听
        mLoginAccountAdapter!!.actionListener = object :
            LoginAccountAdapter.OnAccountActionListener {
            // Filling both fields from the picked entry and dismissing the popup also unchecks
            // mCbAccount through the dismiss listener.
            override fun onItemClick(loginAccount: String, loginPassword: String) {
                etAccount.setText(loginAccount)
                etAccount.setSelection(loginAccount.length)
                etPassword.setText(loginPassword)
                etPassword.setSelection(loginPassword.length)
                hidePopWindow()
            }

            override fun onDeleteAccount(accountListSize: Int) {
                // Hides the toggle only when the adapter reports no entries left and the presenter
                // list is also empty. The view changes are posted to the UI thread.
                if (accountListSize <= 0 && mPresenter.getPasswordLoginList().size <= 0) {
                        runOnUiThread {
                            mCbAccount.visibility = View.GONE
                            mCbAccount.isChecked = false
                            hidePopWindow()
                        }
                }
            }
        }
        // The checkbox drives the popup. A dismiss sets isChecked false, which calls hidePopWindow
        // once more, and PopupWindow.dismiss returns early when the popup is not showing.
        mCbAccount.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                showPopwindow()
            } else {
                hidePopWindow()
            }
        }
    }

    private fun showPopwindow() {
        if (mPopWindow != null) {
            // Anchors the popup under the account field with no offset.
            mPopWindow!!.showAsDropDown(etAccount, 0, 0)
        }
    }

    private fun hidePopWindow() {
        // Assumes init has created the popup.
        mPopWindow!!.dismiss()
    }

    //-----------------------易盾相关代码---------------------------
    private fun isForeground(activity: Activity): Boolean {
        val className = activity.javaClass.name
        return isForeground(activity, className)
    }

    /**
     * Returns true only when the top activity of the first task that getRunningTasks(1) returns
     * has exactly this class name; a null context or empty name gives false.
     */
    fun isForeground(context: Context?, className: String): Boolean {
        if (context == null || TextUtils.isEmpty(className)) return false
        var isForeground = false
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val taskList = activityManager.getRunningTasks(1)
        if (taskList.isNotEmpty()) {
            val cpn = taskList[0].topActivity
            if (className == cpn?.className) {
                isForeground = true
            }
        }
        return isForeground
    }

    /**
     * Shows the spinner and starts the rotation; dimissLoading undoes both.
     */
    fun showLoading() {
        mProgressBar.visibility = View.VISIBLE
        mProgressBar.startAnimation(mLoadAnim)
    }

    fun dimissLoading() {
        mProgressBar.visibility = View.GONE
        mProgressBar.clearAnimation()
    }

    /**
     * Loads the layout that every ProxyUtils.getControl lookup in init depends on, and sets
     * activity.
     */
    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_password_login"))
        getSystemService(Context.TELEPHONY_SERVICE)
        activity = this
    }
    internal fun yiDunLogin(is_cancel: Int) {

        // The safe calls mean nothing happens while SDKLoginManager.quickLogin is null, so
        // initYiDun has to assign it first. Flow: prefetch the number, show the one-pass UI, then
        // send both tokens to the server.
        SDKLoginManager.quickLogin?.prefetchMobileNumber(object : QuickLoginPreMobileListener() {
            override fun onGetMobileNumberSuccess(token: String?, mobileNumber: String?) {
                Log.d("TAG", "onGetMobileNumberSuccess")
                // The UI config is applied again just before onePass, built for this activity.
                SDKLoginManager.quickLogin?.setUnifyUiConfig(ExitHelper.buildUnifyUiConfig(this@PasswordLoginActivity))
                SDKLoginManager.quickLogin?.onePass(object : QuickLoginTokenListener() {


                    override fun onGetTokenSuccess(YDToken: String?, accessCode: String?) {
                        Log.d(TAG, "onGetTokenSuccess")
                        // A missing token or access code ends the flow with no message.
                        if (YDToken == null || accessCode == null) return
                        //把运营商token拿过去取手机号码
                        val yidunLoginRequest = YidunLoginRequest()
                        yidunLoginRequest.setCallBack(object :
                            AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {
                            override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {
                                //登录成功
                                if (data != null) {
                                    if (data.data != null) {
                                        // user_cancel is written to the shared SDKLoginManager
                                        // field that loginSuccess also reads, and it stays there
                                        // after this call.
                                        SDKLoginManager.accountLogOffing = data.data.user_cancel
                                        val isLoginOff = SDKLoginManager.accountLogOffing
                                        // A null value or any value other than 1 counts as a
                                        // normal success.
                                        if (isLoginOff==null || isLoginOff != 1) {
                                            GMToastUtils.show("登录成功")
                                            val uid = data.data.uid
                                            val token = data.data.token
                                            val userName = data.data.userName
                                            val mobile = data.data.mobile
                                            val ageStatus = data.data.ageStatus
                                            data.data.open_chat_service
                                            // Stores the session before
                                            // SDKLoginManager.callbackLoginSuccess is told about
                                            // the login.
                                            SessionStore.saveLoginInfo(
                                                uid,
                                                token,
                                                userName,
                                                mobile,
                                                ageStatus,
                                                data.data.chat_service
                                            )
                                            SDKLoginManager.callbackLoginSuccess(data.data)
                                            // Closes the quick-login page, then this screen.
                                            SDKLoginManager.quickLogin?.quitActivity()
                                            finish()

                                        } else {
                                            val msg =
                                                getString(ProxyUtils.getString(this@PasswordLoginActivity, "str_account_logOffIng_desc"))
                                            // Passes true, so confirming the dialog reruns
                                            // yiDunLogin(1).
                                            showLogOffDialog(true, msg)

                                        }
                                    }
                                }


                            }

                            // On failure the server message is shown as a toast and the
                            // quick-login page is closed.
                            override fun onRequestDefeat(data: ResponseBean<*>?) {
                                Log.d(TAG, "一键登录失败${data?.msg}${data?.code}")
                                GMToastUtils.show("${data?.msg}")
                                SDKLoginManager.quickLogin?.quitActivity()

                            }
                        })

                        // The body carries both operator tokens and is_cancel, which is 0 on a
                        // first try and 1 after confirming the dialog; the game id is sent under
                        // two keys.
                        val map = mutableMapOf(
                            "game_id" to HttpConstant.SDK_GAME_ID,
                            "appid" to HttpConstant.SDK_APPID,
                            "yidun_token" to YDToken,
                            "access_token" to accessCode,
                            "is_cancel" to is_cancel,
                            "gameIdForLogin" to HttpConstant.SDK_GAME_ID,
                            "channelIdForLogin" to HttpConstant.SDK_CHANNEL_ID,
                            "sdkParamsSign" to HttpConstant.SDK_PARAMS_SIGN,
                            "_client_env" to HttpConstant.CLIENT_ENV,

                            )
                        yidunLoginRequest.sendPostRequest(map)
                    }

                    // A token error is only logged; the user sees no message.
                    override fun onGetTokenError(YDToken: String?, msg: String?) {
                        Log.d(TAG, "onGetTokenError")
                    }

                    override fun onCancelGetToken() {
                        super.onCancelGetToken()
                        GMToastUtils.show("取消登录")

                    }
                })


            }

            // The message depends on whether mobile data is switched on.
            override fun onGetMobileNumberError(YDToken: String?, msg: String?) {
                Log.d(TAG, "获取易盾手机号码失败！${msg}$YDToken")
                Log.d(TAG, GMNetworkUtils.getNetworkType(this@PasswordLoginActivity).toString())
                if (!GMNetworkUtils.isMobileEnableReflex(this@PasswordLoginActivity)) {
                    GMToastUtils.show("使用一键登录功能请先打开流量开关")
                } else {
                    GMToastUtils.show("一键获取手机号失败，请选择其它登录方式")
                }
            }
        })

    }

    /**
     * The order matters: quickLogin is assigned and configured before yiDunLogin(0) runs, because
     * yiDunLogin does nothing while it is null.
     */
    fun initYiDun(
        context: Activity,
        yidunId: String,
        gameId: String,
        appid: String
    ) {
        Log.d("TAG", "执行易盾初始化")
        SDKLoginManager.quickLogin = QuickLogin.getInstance(this, yidunId)
        SDKLoginManager.quickLogin?.setDebugMode(true)
        SDKLoginManager.quickLogin?.setUnifyUiConfig(ExitHelper.buildUnifyUiConfig(this))
        yiDunLogin(0)
    }

    //---------------------------------------------------------------
    override fun createPresenter(): PasswordLoginPresenter {
        return PasswordLoginPresenterImpl()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key returns false without calling super, so back never closes this screen;
        // every other key goes to super.
        return keyCode != KeyEvent.KEYCODE_BACK && super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every screen started for result here uses CODE_LOGIN_REQUEST, so RESULT_OK from phone
        // verify, bind phone or code login closes this screen.
        if (requestCode == LoginConstants.CODE_LOGIN_REQUEST && resultCode == RESULT_OK) {
            //登陆成功的话，关闭该界面
            finish()
        }
    }

    /**
     * 获取账号消息成功
     * @param account 游戏账号
     * @param passwordStr 游戏密码
     */
    override fun getAccountSuccess(account: String, passwordStr: String) {
        // Stops the spinner and opens KeyRegisterActivity with the account and password as extras.
        dimissLoading()
        val intent = Intent(this, KeyRegisterActivity::class.java)
        intent.putExtra("account", account)
        intent.putExtra("password", passwordStr)
        startActivity(intent)
    }

    /**
     * On failure only the spinner stops; no message is shown.
     */
    override fun getAccountDefeat(){
        dimissLoading()
    }

}
