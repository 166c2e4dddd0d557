/*
 * Defines the example host's jobs as named actions, and how the runner answers each screen and
 * dialog the SDK opens while they run. ExampleActivity makes one button per entry of jobs;
 * ExampleRun clicks them in list order and settles after each. While settling, it looks up every
 * started Activity's class name in screens and every showing dialog's title or texts in dialogs.
 * payRow is state shared across calls: pay() writes it before the SDK's pay flow starts, and the
 * pay-list dialog answer reads it later. PayResult turns the pay callbacks into host status text.
 */
package example

import android.app.Activity
import app.login.request.RegisterRequest
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bramelio.plugin.inner_plugin.wechatwp.activity.WeChatNotifyActivity
import com.bramelio.plugin.presenter.PayMethodActivity
import com.galravex.lib.privacy.view.PermissionDialogActivity
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.privacy.view.PrivacyDialogActivity
import com.galravex.login.bean.LoginBean
import com.galravex.lib.network.net.HttpConstant
import com.galravex.login.SDKLoginManager
import com.galravex.login.view.AccountActivity
import com.galravex.login.view.AccountLogOffActivity
import com.galravex.login.view.MoreActivity
import com.galravex.login.view.PasswordLoginActivity
import sdk.login.ui.widget.floatview.LoadingHelper
import com.galravex.login.view.PasswordRegisterActivity
import com.galravex.login.view.RealNameActivity
import com.galravex.security.SDKSecurityManager
import com.galravex.statistics.StatisManager
import com.galravex.campaign.ClaimGameRewardsManager
import standin.CampaignEndpoints
import standin.MonitoringEndpoints
import standin.PayEndpoints
import pay.plugin.core.config.KeyConfig
import com.alvinex.backgrounddownload.BackgroundDownload
import java.io.File
import com.galravex.pay.SDKPayManager
import com.galravex.pay.callback.IPaySuccessCallback
import org.robolectric.Shadows.shadowOf

/** One job: a button on the host screen; its action runs when the button is clicked. */
class Job(val name: String, val action: (ExampleActivity) -> Unit)

/**
 * The example's jobs, run in this order by ExampleRun (choose some with -Dexample.jobs=name,name).
 * Add a job with one line; add how the runner answers a screen the SDK opens to [screens].
 */
object ExampleJobs {

    /**
     * Later jobs depend on what earlier ones leave behind: "login while cancelling" comes right
     * after "account cancellation", and "auto-login after logout" right after "logout". Names must
     * stay distinct. ExampleRun clicks the first button whose text equals the name, and
     * -Dexample.jobs selects jobs by name.
     */
    val jobs = listOf(
        Job("statistics event") { host -> StatisManager.setOnEvent("example_click"); host.status("event sent") },
        Job("register request", ::register),
        Job("register again", ::register),
        Job("login") { host -> LoginJobs.login(host) },
        Job("login again") { host -> LoginJobs.login(host) },
        Job("auto-login") { host -> SDKLoginManager.autoLogin(host, "game1", HttpConstant.SDK_CHANNEL_ID, LoginJobs.callback(host)) },
        Job("auto-login from the box") { host -> LoginJobs.boxAutoLogin(host) },
        Job("account centre") { host -> SDKLoginManager.gameAccount(host) },
        Job("float ball: gift") { LoadingHelper.getInstance().viewHolder.giftImage!!.performClick() },
        Job("float ball: contact") { LoadingHelper.getInstance().viewHolder.contactImage!!.performClick() },
        Job("invoice helper") { host -> AccountJobs.open(host, "tv_more_settings", "invoiceHelperTv") },
        Job("real name") { host -> AccountJobs.realName(host) },
        Job("enter game") { host ->
            SDKSecurityManager.setRoleInfo("role-1", "Hero", "account-1", "S1", 1, "1.0")
            // Reports entry with the same role id, name and level as the role info set on the line
            // above, so setRoleInfo must come first.
            SDKSecurityManager.enterGameReportData("role-1", "Hero", 1)
            // The status is set at once; the job does not wait for any answer from the reports.
            host.status("entered game")
        },
        Job("monitoring records") { host ->
            val last = MonitoringEndpoints.logs(ExampleRun.server).last()
            // last() throws when the server has recorded no monitoring logs, so an earlier job or
            // the first start must have produced at least one.
            host.status("last APM record: user_id=${last["user_id"]} server_id=${last["server_id"]}")
        },
        Job("leave") { host -> SDKSecurityManager.logOutForYiDun(); host.status("left the game") },
        Job("account cancellation") { host -> AccountJobs.cancel(host) },
        Job("login while cancelling") { host -> LoginJobs.login(host) },
        Job("login, phone required") { host ->
            ExampleRun.server.state["login.bindPhone"] = true // the server's switch
            // The switch stays on until the next job removes it. While it is on, the phone dialog
            // is answered by tapping tv_tip_cancel in dialogs.
            LoginJobs.login(host)
        },
        Job("phone not required") { host -> ExampleRun.server.state.remove("login.bindPhone"); host.status("switch off") },
        Job("logout") { host -> LoginJobs.logout(host) },
        Job("auto-login after logout") { host -> SDKLoginManager.autoLogin(host, "game1", HttpConstant.SDK_CHANNEL_ID, LoginJobs.callback(host)) },
        Job("download") { host ->
            // the list: two header lines, then name|path|url|from|to|hash|currentSize| per range (two per file)
            val list = File(host.filesDir, "download.list")
            // Each file is split into two inclusive ranges that together cover every byte. For
            // example, a.bin (200000) gives 0..99999 and 100000..199999, and b.bin (150000) gives
            // 0..74999 and 75000..149999. Integer division still covers an odd size: 5 gives 0..1
            // and 2..4. The hash field is "-" and the current size starts at 0.
            list.writeText("version 1\nfiles\n" + listOf("a.bin" to 200000, "b.bin" to 150000).joinToString("") { (name, size) ->
                val url = System.getProperty("gamesdk.server") + "/download/files/$size/$name"
                "#$name|${host.filesDir}/$name|$url|0|${size / 2 - 1}|-|0|\n#$name|${host.filesDir}/$name|$url|${size / 2}|${size - 1}|-|0|\n"
            })
            // Takes the path of the list file just written, so the file must exist before this
            // call.
            BackgroundDownload.start(host, list.path)
            // Comes after start because grantPermissions answers the host's most recently
            // requested permissions.
            ExampleRun.grantPermissions(host)
            // Reports only that the download was started; progress is read later by the "download
            // status" job.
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
            // Uses the same message shape as the trade-page job (an action plus its data), but the
            // data here is an object, not a string.
            TradeJobs.rewardsPage("{\"action\":\"showTitle\",\"data\":{\"myTitleState\":\"1\",\"othersTitleState\":\"0\"}}")
        },
        Job("crash") { host -> Thread { throw IllegalStateException("example crash") }.apply { start(); join() }; host.status("crashed: the next start uploads its log") },
        Job("customer service") { host -> ServiceJobs.chat(host) },
        Job("message list") { host -> ServiceJobs.messageList(host) },
        Job("chat file upload") { host -> ServiceJobs.fileUpload(host) },
        Job("cloud phone customer service") { host -> ServiceJobs.cloudPhoneCustomer(host) },
        Job("pay") { host -> pay(host, 1) },
        Job("pay by mini program") { host -> pay(host, 4) },
    )

    /** Pay row chosen in the pay list (1: WeChat, 4: WeChat mini program). */
    private var payRow = 1

    /**
     * payRow must be set before SDKPayManager.pay, because the pay-list dialog that appears
     * afterwards reads it in payWith.
     */
    private fun pay(host: ExampleActivity, row: Int) {
        payRow = row
        // The key must be in place before pay() starts the order.
        KeyConfig.publicKey = PayEndpoints.publicKey() // the host hands in its pay server's key
        // Each pay outcome reaches a new PayResult, which writes it to the host's status line.
        SDKPayManager.pay(host, mapOf("product_name" to "60 gems", "amount" to 600), PayResult(host))
    }

    /** A request of the SDK's own (the request layer against the stand-in): success, then refused. */
    private fun register(host: ExampleActivity) {
        // A new request object is built for each job run, so each run gets its own callback.
        val request = RegisterRequest()
        // The callback is attached before sendPostRequest so that either answer reaches it.
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {
            override fun onRequestSuccess(t: ResponseBean<LoginBean>) =
                host.status("registered ${t.data.userName}, uid ${t.data.uid}")

            // A refusal shows the server's code and message as they come in the response.
            override fun onRequestDefeat(data: ResponseBean<*>) = host.status("refused ${data.code}: ${data.msg}")
        })
        // Both register jobs send these same credentials.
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
        RealNameActivity::class.java.name to { screen -> AccountJobs.realNameScreen(screen) },
        AccountActivity::class.java.name to { screen -> AccountJobs.next(screen) },
        MoreActivity::class.java.name to { screen -> AccountJobs.next(screen) },
        AccountLogOffActivity::class.java.name to { screen -> AccountJobs.logOffScreen(screen) },
        // the plugin's order goes to the pay server in the background: wait for its answer
        PayMethodActivity::class.java.name to { _ -> repeat(200) { if (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(50) } },
        // the runner has no WeChat: the page stops and resumes as if the user came back from it
        WeChatNotifyActivity::class.java.name to { screen -> (screen as WeChatNotifyActivity).run { onStop(); onResume() } },
    )

    /** What the runner does on a dialog the SDK shows, by its title or a text it shows. */
    val dialogs: Map<String, (Dialog) -> Unit> = mapOf(
        "选择支付方式" to { dialog -> payWith(dialog, payRow) },
        "该账号正在注销中，继续登录将撤销注销申请，是否继续？" to { dialog -> tap(dialog, "tv_ok") },
        "为了您的账号安全，请绑定手机号" to { dialog -> tap(dialog, "tv_tip_cancel") },
    )

    /**
     * Resolves the id name to a resource id through the dialog's context, then clicks that view.
     */
    private fun tap(dialog: Dialog, id: String) {
        println("   tap $id")
        dialog.findViewById<View>(ProxyUtils.getControl(dialog.context, id)).performClick()
    }

    /** Taps the icon of the pay list's row. */
    private fun payWith(dialog: Dialog, row: Int) {
        // Takes the first child of the dialog's content as the pay list. If that child is not a
        // RecyclerView, the cast throws.
        val list = dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        // A RecyclerView creates its row views only during measure and layout, so without these
        // two steps getChildAt(row) would find no row. The exact 1000×2000 size gives the rows
        // room to be created.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        // Child positions count from the top, with no scrolling. Row 1 is the second visible row,
        // and row 4 is the fifth.
        println("   tap pay method: " + list.getChildAt(row).findViewById<TextView>(ProxyUtils.getControl(dialog.context, "tv_pay_name")).text)
        // Clicks the row's icon view, not the row itself.
        list.getChildAt(row).findViewById<View>(ProxyUtils.getControl(dialog.context, "img_pay_icon")).performClick()
    }
}

/** The host game's pay callback: shows each outcome. */
class PayResult(private val host: ExampleActivity) : IPaySuccessCallback {
    /**
     * Every callback only updates the host's status line, showing the order id, pay type and
     * message exactly as they arrive.
     */
    override fun orderResultSuccess(order: String, payType: Int, ext: String) = host.status("order $order paid ($ext)")
    override fun orderResultError(msg: String) = host.status("order not paid: $msg")
    override fun payResultSuccess(payType: Int, order: String) = host.status("order $order sent to pay way $payType")
    override fun payResultError(msg: String) = host.status("pay failed: $msg")
}
