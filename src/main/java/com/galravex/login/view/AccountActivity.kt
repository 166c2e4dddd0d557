/*
 * Shows the logged-in account's name and uid, read from the "xqhy_sp_login" preferences, and sends
 * taps to the real-name, password, phone-binding and more-settings screens or to logout. onCreate
 * inflates the layout by name, initView binds every view, and initListener then fills in the text
 * and attaches the listeners. The phone row's label and target depend on whether "xqhy_phone" is
 * empty. onStart checks this again each time the screen becomes visible, so it changes after a
 * phone is bound or changed elsewhere.
 */
package com.galravex.login.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager
import app.login.sms.setDebouncedClickListener
import app.login.sms.setGroupClickListener

/**
 * 描    述 : 账号中心
 */
class AccountActivity : BaseActivity() {

    /**
     * All view fields are lateinit and are assigned only in initView, so reading one before
     * initView runs throws.
     */
    private lateinit var tvUid: TextView//这里是uid
    private lateinit var tvCopy: TextView
    private lateinit var tvTitle: TextView
    private lateinit var ivBack: ImageView
    private lateinit var tvAccount: TextView//这里是账号
    private lateinit var groupChangePassword: Group
    private lateinit var groupBindPhone: Group
    private lateinit var tvSwitchAccount: TextView
    private lateinit var groupRealName: Group
    private lateinit var groupMoreSettings: Group
    private lateinit var tvChangeBindPhone: TextView//绑定手机的那条布局


    private fun initListener() {

        // A missing "username" key returns the empty default, so the account line shows blank.
        val nickName = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                .getString("username", "")!!
        tvAccount.text = nickName

        val uid = ProxyUtils.getString(this, "xqhy_uid")
        // uid is a string resource id looked up by name, and getString(id, arg) formats the stored
        // "xqhy_uid" value into that resource's template.
        tvUid.text = getString(uid,
                SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                        .getString("xqhy_uid", "")!!)

        tvCopy.setDebouncedClickListener {
            // The copied text takes the uid line as already formatted in tvUid, so it includes
            // whatever wording the template adds around the number.
            val data = "账号:${tvAccount.text}\n${tvUid.text}"
            try {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("data", data))
            } catch (e: Exception) {
            }
            GMToastUtils.show("复制成功")
        }

        ivBack.setDebouncedClickListener { finish() }


        // onStart always runs after onCreate and repeats this same branch, so it replaces the
        // label and listener set here each time the screen starts.
        if (SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                        .getString("xqhy_phone", "")!!.isEmpty()){

            tvChangeBindPhone.text = getString(ProxyUtils.getString(this, "xqhy_bind_phone"))
            setBindPhoneListener(1)//绑定手机的点击事件
        }else{
            tvChangeBindPhone.text = getString(ProxyUtils.getString(this,"change_bind_phone"))
            setBindPhoneListener(0)//修改绑定手机的点击事件

        }


        //实名认证
        groupRealName.setGroupClickListener(View.OnClickListener {
            // A status of 0, which is also the default when nothing was saved, opens verification;
            // any other value only shows the completed toast.
            val status = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", MODE_PRIVATE).getInt("xqhy_age_status", 0)
            if (status == 0){
                startActivity(Intent(this, RealNameActivity::class.java))
            }else{
                GMToastUtils.show("您已完成实名认证")
            }
        })

        //修改密码
        groupChangePassword.setGroupClickListener(View.OnClickListener {
            val isPhone = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", MODE_PRIVATE).getString("xqhy_phone", "")!!
            // Accounts without a stored phone change the password directly; accounts with one go
            // through phone verification first.
            if (isPhone==""){
                startActivity(Intent(this, ChangePassWordActivity::class.java))
            }else{
                startActivity(Intent(this, ChangePasswordVerificationPhone::class.java))
            }

        })
        //切换账号
        tvSwitchAccount.setDebouncedClickListener {
            // Ends the session through SDKLoginManager and then closes this screen; no other
            // screen is started here.
            SDKLoginManager.logout()
            finish()
        }

        //更多设置
        groupMoreSettings.setGroupClickListener(View.OnClickListener {
            startActivity(Intent(this, MoreActivity::class.java))
        })

    }

    /**
     * Replaces the bind-phone group's listener on each call: 0 (phone present) opens change-phone
     * verification, and 1 (no phone) opens binding with "KEY_BOOLEAN" set to true. Any other value
     * leaves the previous listener in place.
     */
    private fun setBindPhoneListener(type : Int){
        when(type){
            0 ->{

                groupBindPhone.setGroupClickListener(View.OnClickListener {
                    startActivity(Intent(this, ChangephoneVerifitionActivity::class.java))
                })
            }
            1 ->{
                //绑定手机
                groupBindPhone.setGroupClickListener(View.OnClickListener {
                    startActivity(Intent(this, BindPhoneActivity::class.java).putExtra("KEY_BOOLEAN",true))
                })

            }
        }
    }
    private fun initView() {
        // Ids are resolved from their names at runtime through ProxyUtils, so each name must match
        // an id in the inflated layout.
        tvUid = findViewById(ProxyUtils.getControl(this, "tv_uid"))
        tvCopy = findViewById(ProxyUtils.getControl(this, "tv_copy"))
        tvTitle = findViewById(ProxyUtils.getControl(this, "title"))
        ivBack = findViewById(ProxyUtils.getControl(this, "iv_back"))
        tvAccount = findViewById(ProxyUtils.getControl(this, "tv_account"))
        groupChangePassword = findViewById(ProxyUtils.getControl(this, "group_change_password"))
        groupBindPhone = findViewById(ProxyUtils.getControl(this, "group_bind_phone"))
        tvSwitchAccount = findViewById(ProxyUtils.getControl(this, "tv_switch_account"))
        groupRealName = findViewById(ProxyUtils.getControl(this, "group_real_name"))
        groupMoreSettings = findViewById(ProxyUtils.getControl(this, "group_more_settings"))
        tvChangeBindPhone = findViewById(ProxyUtils.getControl(this,"tv_change_bind_phone"))
    }

    override fun onStart() {
        super.onStart()

       // The preference is read again on every start, so returning from the bind or change flow
       // updates the label and click target.
       val phone = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", MODE_PRIVATE).getString("xqhy_phone","")!!
        when{
            phone.isEmpty() ->{
                tvChangeBindPhone.text = getString(ProxyUtils.getString(this, "xqhy_bind_phone"))
                setBindPhoneListener(1)//绑定手机的点击事件

            }else -> {
            tvChangeBindPhone.text = getString(ProxyUtils.getString(this,"change_bind_phone"))
            setBindPhoneListener(0)//修改绑定手机的点击事件
        }
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView can find views, and initView must run before
        // initListener uses them.
        setContentView(ProxyUtils.getLayout(this, "activity_account_center"))
        initView()
        setWindowBg()
        initListener()
    }

}
