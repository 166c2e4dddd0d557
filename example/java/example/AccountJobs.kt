package example

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.callback.IIdentificationCallback

/** The account centre's jobs: the host's identification callback, and how the runner fills the real-name screen. */
object AccountJobs {

    fun realName(host: ExampleActivity) {
        SDKLoginManager.setIdentificationCallback(object : IIdentificationCallback {
            override fun identificationSuccess(ageStatus: Int) = host.status("identified: age status $ageStatus")
        })
        SDKLoginManager.openIdentification(host)
    }

    fun realNameScreen(screen: Activity) {
        for ((field, text) in listOf("et_real_name" to "张三", "et_id_card" to "11010119900101123X")) {
            screen.findViewById<EditText>(ProxyUtils.getControl(screen, field))!!.setText(text)
            println("   type $field: $text")
        }
        Thread.sleep(510) // the screens ignore a second tap within 500 ms
        println("   click btn_submit")
        screen.findViewById<View>(ProxyUtils.getControl(screen, "btn_submit"))!!.performClick()
    }
}
