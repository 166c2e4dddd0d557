package com.galravex.customerservice.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import com.galravex.customerservice.R
import service.sdk.util.permission.PermissionCallback
import service.sdk.util.permission.PermissionRequests

/**
 * The customer-service page view. Links open inside it. A file input of the page asks for the
 * storage permission (explained by PermissionDescriptionPop), opens the system picker on mContext,
 * and gets the picked files back through onHandleActivityResult.
 */
class CustomerServiceWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    /** The activity the page shows in; the file picker is started on it. */
    var mContext: Context = context
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = WebViewClient()
        webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                callback: ValueCallback<Array<Uri>>?,
                params: FileChooserParams?
            ): Boolean {
                val activity = mContext as? Activity ?: return false
                // An unanswered earlier input is cancelled, as the page expects one answer per input.
                filePathCallback?.onReceiveValue(null)
                filePathCallback = callback
                val intent = params?.createIntent() ?: Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
                else Manifest.permission.READ_EXTERNAL_STORAGE
                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                    openFileChooser(activity, intent)
                    return true
                }
                val descriptionPop = PermissionDescriptionPop(activity)
                descriptionPop.showPopWindow(
                    activity.getString(R.string.xqhy_cs_permission_title),
                    activity.getString(R.string.xqhy_cs_permission_content)
                )
                PermissionRequests.request(activity, arrayOf(permission), object : PermissionCallback {
                    override fun onGranted() {
                        descriptionPop.dismiss()
                        openFileChooser(activity, intent)
                    }

                    override fun onDenied(noRationale: Boolean) {
                        descriptionPop.dismiss()
                        onReceiveFiles(null)
                    }
                })
                return true
            }
        }
    }

    private fun openFileChooser(activity: Activity, intent: Intent) {
        activity.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST_CODE)
    }

    private fun onReceiveFiles(uris: Array<Uri>?) {
        filePathCallback?.onReceiveValue(uris)
        filePathCallback = null
    }

    /** The picker's answer, forwarded by the host; other request codes are not the page's. */
    fun onHandleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE) return
        if (resultCode != Activity.RESULT_OK || data == null) {
            onReceiveFiles(null)
            return
        }
        val clipData = data.clipData
        val uris = if (clipData != null) Array(clipData.itemCount) { clipData.getItemAt(it).uri }
        else listOfNotNull(data.data).toTypedArray()
        onReceiveFiles(uris)
    }

    companion object {
        const val FILE_CHOOSER_REQUEST_CODE = 4101
    }
}
