package example

import com.galravex.campaign.ClaimGameRewardsManager
import com.galravex.campaign.callback.IClaimGameRewardsCallback
import com.galravex.campaign.view.CampaignWebDialog
import com.galravex.deal.TradeHubManager
import com.galravex.deal.callback.ITradeHubCallback
import com.galravex.deal.view.TradeHubDialog
import android.app.Dialog
import android.os.Looper
import android.webkit.WebView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.CampaignEndpoints
import standin.TradeEndpoints

/**
 * The host's trade hub and rewards jobs. Robolectric's WebView runs no page script, so the
 * "page:" jobs make the call the served page's button makes on the bridge.
 */
object TradeJobs {

    fun trade(host: ExampleActivity) {
        TradeHubManager.init(host, TradeEndpoints.MODULE_KEY, "1001", "u1")
        TradeHubManager.showTradeDialog(host, "u1", "1001", "Example Game", "s1", "Server 1", "role-1", "Hero", 10, 1,
            0, 0, "[]", 1, "100", 0, "{}", object : ITradeHubCallback {
                override fun confirmSell() = host.status("trade: confirm sell")
                override fun switchRole(roleId: String) = host.status("trade: switch role $roleId")
                override fun noticeFn(noticeInfo: String) = host.status("trade: notice $noticeInfo")
                override fun finishGame() = host.status("trade: back to the box")
                override fun isTradeEnabled(enable: Boolean) = host.status("trade enabled: $enable")
                override fun viewRoleInfo(roleId: String) = host.status("trade: view role $roleId")
                override fun closeDialog() = host.status("trade closed")
            })
    }

    fun tradePage(json: String) {
        (awaitDialog { it is TradeHubDialog } as? TradeHubDialog)?.h5Callback?.callback(json)
    }

    fun rewards(host: ExampleActivity) {
        ClaimGameRewardsManager.showClaimGameRewardsDialog(host, "u1", "1001", "Example Game", "s1", "role-1", "Hero",
            1, 0, 0, 0, object : IClaimGameRewardsCallback {
                override fun showTitle(myTitleState: String, othersTitleState: String) =
                    host.status("rewards: titles $myTitleState/$othersTitleState")
                override fun closeDialog() = host.status("rewards closed")
            })
    }

    fun rewardsPage(json: String) {
        val dialog = awaitDialog { it is CampaignWebDialog } as? CampaignWebDialog ?: return
        // The page has started loading in the dialog's WebView (the bridge answers its own origin only).
        val webView = dialog.findViewById<WebView>(com.galravex.campaign.R.id.webView)
        shadowOf(webView).webViewClient.onPageStarted(webView, shadowOf(webView).lastLoadedUrl, null)
        dialog.h5Callback?.callback(json)
    }

    /** The SDK answers on its own threads: runs posted work until such a dialog shows (10 s at most). */
    private fun awaitDialog(wanted: (Dialog?) -> Boolean): Dialog? {
        val end = System.currentTimeMillis() + 10_000
        while (!wanted(ShadowDialog.getLatestDialog()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return ShadowDialog.getLatestDialog()
    }
}
