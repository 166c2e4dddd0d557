package example

import android.app.Activity
import app.login.request.RegisterRequest
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.privacy.view.PermissionDialogActivity
import com.galravex.lib.privacy.view.PrivacyDialogActivity
import com.galravex.login.bean.LoginBean
import com.galravex.lib.network.net.HttpConstant
import com.galravex.login.SDKLoginManager
import com.galravex.login.view.PasswordLoginActivity
import com.galravex.login.view.PasswordRegisterActivity
import com.galravex.security.SDKSecurityManager
import com.galravex.statistics.StatisManager
import com.galravex.campaign.ClaimGameRewardsManager
import standin.CampaignEndpoints
import com.alvinex.backgrounddownload.BackgroundDownload
import java.io.File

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
        Job("login") { host -> SDKLoginManager.login(host, "game1", HttpConstant.SDK_CHANNEL_ID, LoginJobs.callback(host)) },
        Job("login again") { host -> SDKLoginManager.login(host, "game1", HttpConstant.SDK_CHANNEL_ID, LoginJobs.callback(host)) },
        Job("auto-login") { host -> SDKLoginManager.autoLogin(host, "game1", HttpConstant.SDK_CHANNEL_ID, LoginJobs.callback(host)) },
        Job("enter game") { host ->
            SDKSecurityManager.setRoleInfo("role-1", "Hero", "account-1", "S1", 1, "1.0")
            SDKSecurityManager.enterGameReportData("role-1", "Hero", 1)
            host.status("entered game")
        },
        Job("leave") { host -> SDKSecurityManager.logOutForYiDun(); host.status("left the game") },
        Job("logout") { host -> LoginJobs.logout(host) },
        Job("auto-login after logout") { host -> SDKLoginManager.autoLogin(host, "game1", HttpConstant.SDK_CHANNEL_ID, LoginJobs.callback(host)) },
        Job("download") { host ->
            // the list: two header lines, then name|path|url|from|to|hash|currentSize| per range (two per file)
            val list = File(host.filesDir, "download.list")
            list.writeText("version 1\nfiles\n" + listOf("a.bin" to 200000, "b.bin" to 150000).joinToString("") { (name, size) ->
                val url = System.getProperty("gamesdk.server") + "/download/files/$size/$name"
                "#$name|${host.filesDir}/$name|$url|0|${size / 2 - 1}|-|0|\n#$name|${host.filesDir}/$name|$url|${size / 2}|${size - 1}|-|0|\n"
            })
            BackgroundDownload.start(host, list.path)
            host.status("download started")
        },
        Job("download status") { host ->
            host.status("done=${BackgroundDownload.isDone()} bytes=${BackgroundDownload.getDownloadedBytes()} error=${BackgroundDownload.getError()}")
        },
        Job("trade") { host -> TradeJobs.trade(host) },
        Job("trade page: switch role") { TradeJobs.tradePage("{\"action\":\"switchRole\",\"data\":\"role-2\"}") },
        Job("rewards init") { host -> ClaimGameRewardsManager.init(host, CampaignEndpoints.MODULE_KEY, "1001", "u1") },
        Job("rewards") { host -> TradeJobs.rewards(host) },
        Job("rewards page: show title") {
            TradeJobs.rewardsPage("{\"action\":\"showTitle\",\"data\":{\"myTitleState\":\"1\",\"othersTitleState\":\"0\"}}")
        },
        Job("crash") { host -> Thread { throw IllegalStateException("example crash") }.apply { start(); join() }; host.status("crashed: the next start uploads its log") },
        Job("cloud phone customer service") { host -> ServiceJobs.cloudPhoneCustomer(host) },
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
        PasswordLoginActivity::class.java.name to { screen -> LoginJobs.passwordScreen(screen) },
        PasswordRegisterActivity::class.java.name to { screen -> LoginJobs.registerScreen(screen) },
    )
}
