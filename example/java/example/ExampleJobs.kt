package example

import android.app.Activity
import app.login.request.RegisterRequest
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.privacy.view.PermissionDialogActivity
import com.galravex.lib.privacy.view.PrivacyDialogActivity
import com.galravex.login.bean.LoginBean
import com.galravex.statistics.StatisManager

/** One job: a button on the host screen; its action runs when the button is clicked. */
class Job(val name: String, val action: (ExampleActivity) -> Unit)

/**
 * The example's jobs, run in this order by ExampleRun (choose some with -Dexample.jobs=name,name).
 * Add a job with one line; add how the runner answers a screen the SDK opens to [screens].
 */
object ExampleJobs {

    val jobs = listOf(
        Job("statistics event") { host -> StatisManager.setOnEvent("example_click"); host.status("event sent") },
        Job("register request", ::register),
        Job("register again", ::register),
    )

    /** A request of the SDK's own (the request layer against the stand-in): success, then refused. */
    private fun register(host: ExampleActivity) {
        val request = RegisterRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {
            override fun onRequestSuccess(t: ResponseBean<LoginBean>) =
                host.status("registered ${t.data.userName}, uid ${t.data.uid}")

            override fun onRequestDefeat(data: ResponseBean<*>) = host.status("refused ${data.code}: ${data.msg}")
        })
        request.sendPostRequest(mapOf("username" to "example_user", "password" to "example-pw"))
    }

    /** What the runner does on a screen the SDK opens, by Activity class name. */
    val screens: Map<String, (Activity) -> Unit> = mapOf(
        PrivacyDialogActivity::class.java.name to { screen ->
            ExampleRun.click(screen, if (System.getProperty("example.privacy") == "refuse") "不同意" else "同意")
        },
        PermissionDialogActivity::class.java.name to { screen -> ExampleRun.grantPermissions(screen) },
    )
}
