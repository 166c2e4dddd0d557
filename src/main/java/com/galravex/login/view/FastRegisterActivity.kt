/*
 * Runs a quick-registration screen: when it opens, it requests a generated account and password,
 * fills the two fields and lets the user register them after local checks. The activity acts as
 * the RegisterView. GenerateAccountRequest and RegisterRequest are sent with callbacks built on
 * mPresenter, and the outcome comes back through the getAccountPwd and onHandleRegister methods.
 * Each request starts the mIvLoading spinner, and each of those methods stops it. After a
 * successful registration, the whole window, with the filled fields, is saved as a PNG to the
 * device's Pictures collection, using a different storage path below and above SDK 29.
 */
package com.galravex.login.view

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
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
import com.galravex.login.bean.FastRegisterUserDataBean

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

import app.login.contract.RegisterView
import app.login.presenter.AccountPwdCallback
import app.login.presenter.RegisterCallback
import app.login.presenter.RegisterPresenter
import app.login.request.GenerateAccountRequest
import app.login.request.RegisterRequest
import app.login.sms.AccountCodeHelper
import app.login.sms.InputFormUtils
import app.login.sms.MaxLengthTextWatcher
import xqg.xqh.xqg.dialog.BasicDialogHolder
import sdk.base.core.ui.helper.ExitHelper

class FastRegisterActivity : BaseMvpActivity<RegisterPresenter>(), RegisterView {
    var basicDialogHolder: BasicDialogHolder? = null
    private lateinit var etAccount: EditText
    private lateinit var etPassword: EditText
    private lateinit var btnRegister: Button
    private lateinit var third_privacy: TextView
    private lateinit var userAgreement: TextView
    private lateinit var privacyAgreement: TextView
    private lateinit var childPrivacy: TextView
    private lateinit var checkBox: CheckBox

    private lateinit var back: ImageView
    /**
     * Shows the password in plain text while checked. getAccountPwdSuccess also checks it, so a
     * generated password is visible from the start.
     */
    private lateinit var isShowPassword: CheckBox
    /**
     * mIvLoading and mLoadAnim form the loading indicator shared by both requests. They are bound
     * in init before any request can start them.
     */
    private lateinit var mIvLoading: ImageView
    private lateinit var mLoadAnim: Animation

    /**
     * 快速注册获取随机账号密码
     */
    private fun getFastRegisterUserInfo() {
        // The spinner starts before the request, so either account-generation callback can stop
        // it.
        startProgressAnimation()
        val request = GenerateAccountRequest()
        // AccountPwdCallback is built on mPresenter. On the screen side, this request ends in
        // getAccountPwdSuccess or getAccountPwdError.
        request.setCallBack(AccountPwdCallback(mPresenter))
        // An empty map is posted, so the generated account depends on no input from this screen.
        request.sendPostRequest(LinkedHashMap<String, Any>())
    }

    /**
     * 开始加载进度条动动画
     */
    private fun startProgressAnimation() {
        mIvLoading.visibility = View.VISIBLE
        mIvLoading.startAnimation(mLoadAnim)
    }

    /**
     * 停止加载进度条动动画
     */
    private fun stopProgressAnimation() {
        // Clearing the animation before hiding makes repeat calls harmless; onDestroy relies on
        // this even when nothing is loading.
        mIvLoading.clearAnimation()
        mIvLoading.visibility = View.GONE
    }

    /**
     * 获取随机账号错误信息
     */
    override fun getAccountPwdError(data: ResponseBean<*>) {
        stopProgressAnimation()
        // Only the server message is shown; the fields stay empty for manual entry.
        GMToastUtils.show(data.msg)
    }

    /**
     * 获取随机账号成功
     */
    override fun getAccountPwdSuccess(data: ResponseBean<FastRegisterUserDataBean>) {
        stopProgressAnimation()
        // If data.data is null, nothing is filled in and the account field stays editable.
        data.data?.apply {
            etAccount.setText(account)
            // The generated account is locked, but the password can still be changed before
            // registering.
            etAccount.isEnabled = false
            etPassword.setText(password)
            // The visibility listener is registered in init before the request is sent, so this
            // switches the field to plain text.
            isShowPassword.isChecked = true
        }
    }

    override fun init() {
        // Views must be bound first, because the listeners below and the request sent at the end
        // of init all use these fields.
        mIvLoading = findViewById(ProxyUtils.getControl(this, "progressbarIv"))
        mLoadAnim = AnimationUtils.loadAnimation(this, ProxyUtils.getAnim(this, "xqhy_loading"))
        mLoadAnim.interpolator = LinearInterpolator()
        // The open event is reported once per init, before any user input.
        DataReportingManage.sendEvent("open_register")
        checkBox = findViewById(ProxyUtils.getControl(this, "checkbox"))
        userAgreement = findViewById(ProxyUtils.getControl(this, "user_agreement"))
        privacyAgreement = findViewById(ProxyUtils.getControl(this, "privacy_agreement"))
        childPrivacy = findViewById(ProxyUtils.getControl(this, "child_privacy"))
        back = findViewById(ProxyUtils.getControl(this, "ivback"))
        isShowPassword = findViewById(ProxyUtils.getControl(this, "is_show_password"))
        etAccount = findViewById(ProxyUtils.getControl(this, "et_account"))
        etPassword = findViewById(ProxyUtils.getControl(this, "et_password"))
        btnRegister = findViewById(ProxyUtils.getControl(this, "btn_register"))
        third_privacy = findViewById(ProxyUtils.getControl(this, "third_privacy"))

        // 监听输入框内容变化
        InputFormUtils.firstLength = 0
        // Both static InputFormUtils lengths are reset to zero before bindTwoFieldButton ties
        // btnRegister to the two fields.
        InputFormUtils.secondLength = 0
        InputFormUtils.bindTwoFieldButton(this, etAccount, etPassword,  btnRegister);
        userAgreement.setOnClickListener {
            // Each agreement link prefers a non-empty HttpConstant URL and otherwise falls back to
            // the matching DomainConfigFactory field. The same pattern repeats for all four links,
            // and each opens WebViewActivity with the "url" extra.
            if (HttpConstant.SDK_RESIGN_PRIVACY!="")
            {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_RESIGN_PRIVACY)
                startActivity(intent)
            }else
            {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", DomainConfigFactory.getDomainConfig().userResignPrivacy)
                startActivity(intent)
            }
        }
        privacyAgreement.setOnClickListener {
            if (HttpConstant.SDK_USER_PRIVACY!="")
            {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url",  HttpConstant.SDK_USER_PRIVACY)
                startActivity(intent)
            }else
            {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", DomainConfigFactory.getDomainConfig().userPrivacy)
                startActivity(intent)
            }
        }
        childPrivacy.setOnClickListener {
            if (HttpConstant.SDK_CHILDREN_PRIVACY!="")
            {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url",  HttpConstant.SDK_CHILDREN_PRIVACY)
                startActivity(intent)
            }else
            {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", DomainConfigFactory.getDomainConfig().childrenPrivacy)
                startActivity(intent)
            }
        }
        third_privacy.setOnClickListener {
            if (HttpConstant.SDK_SHARE_LIST!="")
            {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_SHARE_LIST)
                startActivity(intent)
            }else
            {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", DomainConfigFactory.getDomainConfig().thirdListPrivacy)
                startActivity(intent)
            }
        }
        // Both fields get MaxLengthTextWatcher with 20. The register checks below add a minimum of
        // 6 characters.
        etPassword.addTextChangedListener(MaxLengthTextWatcher(20, etPassword, this))
        etAccount.addTextChangedListener(MaxLengthTextWatcher(20, etAccount, this))
        //监听是否包含空格
        InputFormUtils.blockSpaceInput(etAccount);
        // Spaces are blocked as they are typed, so the later checks never see them in either
        // field.
        InputFormUtils.blockSpaceInput(etPassword);

        //返回
        back.setOnClickListener { finish() }

        // 设置初始的输入框样式
        etPassword.transformationMethod = PasswordTransformationMethod.getInstance()

        // 切换密码可见性
        isShowPassword.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // 设置为可见
                etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                // 隐藏密码
                etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Changing transformationMethod resets the cursor, so it is moved back to the end of
            // the password.
            etPassword.setSelection(etPassword.text.length) // 保持光标位置在文本末尾
        }
        //注册
        AccountCodeHelper.setDebouncedClickListener(btnRegister) {
            // Without a network, no checks run: an event is reported and ExitHelper.exit is called
            // on this activity.
            if (InputFormUtils.isNetworkAvailable(this)) {
                val account = etAccount.text.toString()
                val password = etPassword.text.toString()
                // Checks run in this order and stop at the first failure, so each click shows one
                // toast and sends one event. For example, account "abc" with password "abc" fails
                // the same-value check, not the length check.
                if (account.isEmpty()) {
                    GMToastUtils.show(ProxyUtils.getString(this, "input_account"))
                    DataReportingManage.sendEvent("click_register", "注册信息错误,请输入Example账号")
                } else if (password.isEmpty()) {
                    GMToastUtils.show(ProxyUtils.getString(this, "input_password"))
                    DataReportingManage.sendEvent("click_register", "注册信息错误,请输入密码")
                } else if (password == account){
                    GMToastUtils.show(ProxyUtils.getString(this, "account_and_password_cannot_be_the_same"))
                    DataReportingManage.sendEvent("click_register", "注册信息错误,账号不能与密码相同")
                } else if (account.length < 6){
                    GMToastUtils.show(ProxyUtils.getString(this, "account_size"))
                    DataReportingManage.sendEvent("click_register", "注册信息错误,账号长度不得低于6位")
                }else if (password.length < 6){
                    GMToastUtils.show(ProxyUtils.getString(this, "password_size"))
                    DataReportingManage.sendEvent("click_register", "注册信息错误,密码长度不得低于6位")
                }else if (!InputFormUtils.isAlphanumericMixed(password)){
                    GMToastUtils.show(ProxyUtils.getString(this, "numberAndEnglish"))
                    DataReportingManage.sendEvent("click_register", "注册信息错误,密码必须包含数字和字母")
                }else if (!InputFormUtils.isAlphanumericMixed(account)){
                    GMToastUtils.show(ProxyUtils.getString(this, "account_num_Edg"))
                    DataReportingManage.sendEvent("click_register", "注册信息错误,账号必须包含数字和字母")
                }else if (!checkBox.isChecked) {
                    //检查
                    DataReportingManage.sendEvent("click_register", "未勾选隐私协议")
                    // The agreement box is checked last, so this toast only appears once all input
                    // rules pass.
                    GMToastUtils.show("请勾选同意《用户协议》《隐私协议》《儿童隐私保护协议》《第三方信息共享清单》")
                } else {
                    // The spinner starts only when a request is really sent; it is stopped in
                    // onHandleRegisterError or onHandleRegisterSuccess.
                    startProgressAnimation()
                    //注册
                    val request = RegisterRequest()
                    // The callback also receives the account and password, in addition to the
                    // presenter.
                    request.setCallBack(RegisterCallback(mPresenter, account, password))
                    val map: MutableMap<String, Any> = LinkedHashMap()
                    map["username"] = account
                    map["password"] = password
                    // The fixed values type 1 and isQuickReg "1" go with every registration from
                    // this screen; type is an Int and isQuickReg a String.
                    map["type"] = 1
                    map["isQuickReg"] = "1"
                    // The client environment value comes from HttpConstant and is sent unchanged.
                    map["_client_env"] = HttpConstant.CLIENT_ENV
                    request.sendPostRequest(map)
                }

            }else{
                //其他原因暂时无法注册
                DataReportingManage.sendEvent("click_register", "其他原因无法注册")
                ExitHelper.exit(this)
            }

        }
        // 快速注册获取随机账号密码
        getFastRegisterUserInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping after super also clears a spinner left running by a request that has not
        // answered.
        stopProgressAnimation()
    }

    /**
     * 注册错误信息
     */
    override fun onHandleRegisterError(data: ResponseBean<*>) {
        stopProgressAnimation()
        // 注册错误反馈code和msg
        DataReportingManage.sendEvent("click_register", "注册信息错误,code:${data.code},msg:${data.msg}")
        GMToastUtils.show(data.msg)
    }

    /**
     * 注册成功
     */
    override fun onHandleRegisterSuccess(data: ResponseBean<*>) {
        // The screenshot is taken while the account and password are still shown, so the saved
        // image holds both.
        stopProgressAnimation()
        // 获取根视图
        try {
            val decorView: View = this.window.decorView
            // The decor view's root covers the whole window, including the disabled account field
            // and the visible password.
            val rootView: View = decorView.rootView

            // 创建位图
            val bitmap =
                Bitmap.createBitmap(
                    rootView.width,
                    rootView.height,
                    Bitmap.Config.RGB_565
                )

            // 绘制画布
            val canvas = Canvas(bitmap)
            // Drawing renders the view tree into the bitmap. RGB_565 takes two bytes per pixel, so
            // a 1080×2340 window needs 1080×2340×2 = 5,054,400 bytes, about 5 MB.
            rootView.draw(canvas)

            // 保存图片到相册
            if (Build.VERSION.SDK_INT < 29) {
                // Below SDK 29, the file is written directly into the public Pictures directory,
                // which is created if missing.
                val photoDir: File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                if (!photoDir.exists()) {
                    photoDir.mkdirs()
                }
                // The name is the current time in milliseconds; a value of 123456789 gives
                // "123456789.png".
                val file = File(photoDir.absolutePath + "/" + System.currentTimeMillis() + ".png")
                val fos = FileOutputStream(file)
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
                // The stream is flushed and closed before scanning, so the gallery indexes a
                // complete file.
                fos.close()
                // 通知图库更新
                MediaScannerConnection.scanFile(
                    this,
                    arrayOf(file.absolutePath),
                    arrayOf("image/png"),
                    null
                )

                // This success toast appears only once the file is written; any earlier exception
                // goes to the catch block instead.
                GMToastUtils.showLength("注册成功，当前账号信息已截图保存!")
            } else {
                // From SDK 29 on, the image goes through MediaStore. IS_PENDING 1 keeps the entry
                // hidden until its bytes are written.
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, "/" + System.currentTimeMillis() + ".png")
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/*")
                    put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/"
                    )
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
                // The external images collection is used when storage is mounted, otherwise the
                // internal one.
                val uri = contentResolver.insert(
                    if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState())
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    else MediaStore.Images.Media.INTERNAL_CONTENT_URI, contentValues
                )
                // If insert returns null, no image is written and no toast appears, neither
                // success nor failure.
                if (uri != null) {
                    val fos: OutputStream? = contentResolver.openOutputStream(uri)
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    fos?.flush()
                    fos?.close()
                    contentValues.clear()
                    // Resetting IS_PENDING to 0 through update publishes the finished image to
                    // other apps.
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                    contentResolver.update(uri, contentValues, null, null)
                    GMToastUtils.showLength("注册成功，当前账号信息已截图保存!")
                }
            }
            // The bitmap is released after either storage path finishes.
            bitmap.recycle()
        } catch (e: Exception) {
            // Any exception in capture or saving ends here. Registration has already succeeded, so
            // only the save failure is logged and shown.
            e.printStackTrace()
            Log.d("SDKConfigure", "当前账号信息截图保存失败!")
            GMToastUtils.showLength("当前账号信息截图保存失败!")
        }
    }


    override fun setView() {
        // The layout is looked up by name through ProxyUtils, like every view id in init.
        setContentView(ProxyUtils.getLayout(this, "activity_fast_register"))
    }

    override fun createPresenter(): RegisterPresenter {
        // The base class calls this to get mPresenter, which both request callbacks are built on.
        return RegisterPresenter()
    }
}
