package example

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.galravex.customerservice.SDKCustomerServiceManager
import com.galravex.lib.GMSDKManager

/**
 * The example host game: starts the SDK once, asks for privacy consent, then for the SDK's
 * permissions, and shows one button per job of ExampleJobs. Its app_id/app_key/channel_id are
 * the strings in src/main/res/values/strings_host.xml.
 */
class ExampleActivity : Activity() {

    private lateinit var status: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val column = LinearLayout(this)
        column.orientation = LinearLayout.VERTICAL
        status = TextView(this)
        column.addView(status)
        for (job in ExampleJobs.jobs) {
            val button = Button(this)
            button.text = job.name
            button.setOnClickListener { job.action(this) }
            column.addView(button)
        }
        setContentView(column)

        status("starting")
        GMSDKManager.init(this)
        GMSDKManager.initPrivacy(this, object : GMSDKManager.PrivacyCallback {
            override fun agreePrivacy() {
                status("privacy agreed")
                GMSDKManager.requestSDKPermission(this@ExampleActivity, object : GMSDKManager.PermissionCallback {
                    override fun afterRequestPermission() = status("SDK ready")
                })
            }

            override fun refusePrivacy() = status("privacy refused")
        })
    }

    override fun onResume() {
        super.onResume()
        GMSDKManager.onResume(this)
    }

    override fun onPause() {
        GMSDKManager.onPause()
        super.onPause()
    }

    // the customer-service chat's file input asks for a permission and starts a picker
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        SDKCustomerServiceManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        SDKCustomerServiceManager.onHandleActivityResult(requestCode, resultCode, data)
    }

    /** Shows a job's outcome on the host screen. */
    fun status(text: String) {
        status.text = "status: $text"
    }
}
