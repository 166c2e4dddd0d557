package example

import android.content.pm.ActivityInfo
import android.view.View
import com.galravex.cloudphone.R
import com.galravex.cloudphone.bean.SDKLoginResultBean
import com.galravex.cloudphone.view.UserCustomerPop
import logging.LoginSession
import standin.StandInServer

/** The customer-service and cloud-phone jobs of the example (pop-ups over the host screen). */
object ServiceJobs {

    private fun page(path: String) = System.getProperty(StandInServer.SETTING) + path

    private fun orientation(host: ExampleActivity) =
        if (host.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) "portrait" else "landscape"

    /** The cloud phone's full-screen customer-service page, closed with its back icon. */
    fun cloudPhoneCustomer(host: ExampleActivity) {
        LoginSession.loginResult = SDKLoginResultBean(page("/service/cloudphone/customer"))
        val pop = UserCustomerPop(host)
        pop.showPopWindow(host)
        val shown = "cloud-phone page ${pop.currentShowUrl} showing=${pop.isShowing} in ${orientation(host)}"
        println("   $shown")
        pop.contentView.findViewById<View>(R.id.webBackIv).performClick()
        host.status("$shown; back icon: showing=${pop.isShowing}, ${orientation(host)}")
    }
}
