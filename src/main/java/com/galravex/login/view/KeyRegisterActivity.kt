/*
 * Lets the user register with an account and password, prefilled from the presenter, then saves a
 * PNG snapshot of the form container to the shared DCIM folder before passing the credentials to
 * the presenter. setView inflates the layout and binds views by resource name through ProxyUtils,
 * and must run before init, which reads those lateinit views. The snapshot is taken inside the
 * register click handler, so a failed save only shows a toast and registration still goes ahead.
 */
package com.galravex.login.view

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Objects

import app.login.contract.KeyRegisterPresenter
import app.login.contract.AccountPwdView
import app.login.presenter.KeyRegisterPresenterImpl
import app.login.sms.InputFormUtils

class KeyRegisterActivity : BaseMvpActivity<KeyRegisterPresenter>(), AccountPwdView {

    //容器部分
    private lateinit var mContainer: ConstraintLayout

    private lateinit var mIvBack: ImageView

    private lateinit var mEtAccount: EditText
    private lateinit var mEtPassword: EditText
    private lateinit var mBtnRegister: Button

    /**
     * Exposes the launch intent's extras; null when there is no intent or it carries no extras.
     */
    override fun getData(): Bundle? {
        return intent?.extras
    }

    override fun init() {
        mIvBack.setOnClickListener {
            finish()
        }

        // Prefills the account and moves the cursor to its end; a null value leaves the field
        // untouched.
        mPresenter.getAccount()?.let {
            mEtAccount.setText(it)
            mEtAccount.setSelection(it.length)
        }
        mPresenter.getPassword()?.let {
            mEtPassword.setText(it)
        }

        // The account is checked before the password, so one tap shows at most one toast, and
        // nothing is captured or registered until both fields are non-empty.
        mBtnRegister.setOnClickListener {
            val account = mEtAccount.text.toString()
            val password = mEtPassword.text.toString()
            if (account.isEmpty()) {
                GMToastUtils.show(ProxyUtils.getString(this, "input_account"))
                return@setOnClickListener
            }
            if (password.isEmpty()) {
                GMToastUtils.show(ProxyUtils.getString(this, "input_password"))
                return@setOnClickListener
            }

            //执行截图
            var bitmap: Bitmap? = null
            // Captures the form as currently laid out, including the typed account and password,
            // at the container's current pixel size.
            bitmap = Bitmap.createBitmap(mContainer.width, mContainer.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            mContainer.draw(canvas)

            if (bitmap != null) {
                try {
                    // If no external files directory is available, requireNonNull throws and the
                    // generic catch below reports the failure.
                    var file = this.getExternalFilesDir(null)
                    //除去 Android默认分区
                    do {
                        file = Objects.requireNonNull<File>(file).parentFile
                    } while (Objects.requireNonNull<File>(file).absolutePath.contains("/Android"))

                    var path = file!!.absolutePath + "/" + Environment.DIRECTORY_DCIM + "/"

                    file = File(path)
                    if (!file.exists()) {
                        file.mkdirs()
                    }

                    // A millisecond timestamp name keeps successive saves from overwriting each
                    // other.
                    val fileName = System.currentTimeMillis().toString() + ".png"
                    file = File(file, fileName)

                    // use closes the stream even when compress or flush throws.
                    FileOutputStream(file).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                        out.flush()
                    }

                    //广播刷新相册
                    this.sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + file.path)
                        )
                    )
                    GMToastUtils.show(ProxyUtils.getString(this, "save_to_gallery"))
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    GMToastUtils.showLength("当前账号信息截图保存失败!")
                } catch (e: Exception) {
                    e.printStackTrace()
                    GMToastUtils.showLength("当前账号信息截图保存失败!")
                }

                // Recycled after the save attempt whether or not it succeeded, so the bitmap must
                // not be touched past this point.
                bitmap.recycle()
            }

            // Registration runs after the snapshot attempt regardless of its outcome.
            mPresenter.register(account, password)
        }
    }

    override fun setView() {
        setContentView(
            ProxyUtils.getLayout(
                this,
                "activity_key_register"
            )
        )

        mContainer =
            findViewById(ProxyUtils.getControl(this, "windowBgView"))

        mIvBack =
            findViewById(ProxyUtils.getControl(this, "iv_back"))

        mEtAccount =
            findViewById(ProxyUtils.getControl(this, "et_account"))
        mEtPassword =
            findViewById(ProxyUtils.getControl(this, "et_password"))
        mBtnRegister =
            findViewById(ProxyUtils.getControl(this, "btn_register"))


        InputFormUtils.blockSpaceInput(mEtPassword)
        InputFormUtils.blockSpaceInput(mEtAccount)
    }

    override fun createPresenter(): KeyRegisterPresenter {
        return KeyRegisterPresenterImpl()
    }
}
