/*
 * The payment runs as a chain of asynchronous steps, each started from the previous request's
 * success callback. Any failure before a channel opens ends with payResultError and stops the
 * chain. Global state is written along the way: PaySettings.payChannelId gets the chosen pay way,
 * and either an ErrorReporter listener or an application lifecycle callback is registered so the
 * postback can run after the channel finishes. pay needs usePay to be 1 first.
 */
package com.galravex.pay

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.pay.adapter.PayListAdapter
import app.pay.request.PayOrderCreateRequest
import app.pay.request.PayPostbackRequest
import app.pay.request.PayTypesRequest
import app.pay.util.PaySettings
import com.bramelio.plugin.manager.route.dto.RequestParams
import com.bramelio.plugin.presenter.PayMethodActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.network.net.domain.DomainConfigFactory
import com.galravex.lib.util.ProxyUtils
import com.galravex.pay.bean.PayListBean
import com.galravex.pay.bean.PayOrderBean
import com.galravex.pay.callback.IPaySuccessCallback
import com.galravex.pay.callback.PayCallback
import com.galravex.pay.wechat.WechatPayWebActivity
import pay.plugin.core.config.ServerUrls
import paysdk.plugin.core.manager.error.ErrorReporter

/**
 * The game's pay entry: pay(activity, order, callback) fetches the pay methods (PayTypesRequest),
 * lists them (PayListAdapter), creates the order for the chosen one (PayOrderCreateRequest, with
 * PaySettings.payChannelId), and hands the payment to the channel the order names: the pay plugin
 * (PayMethodActivity) or the cashier page (WechatPayWebActivity). When the channel is done, the pay
 * server confirms the order (PayPostbackRequest).
 *
 * callback: payResultSuccess(payType, order id) once the payment is handed to the channel,
 * payResultError(msg) when it can't be; then orderResultSuccess(order id, payType, ext) for a
 * paid order, orderResultError(msg) otherwise.
 */
object SDKPayManager {

    /** 1 once the SDK start has started the pay module (PayModuleService). */
    var usePay = 0

    /** order: the game's order fields (product_name, amount, cp_order_id, ...), sent with each pay request. */
    fun pay(activity: Activity, order: Map<String, Any?>, callback: IPaySuccessCallback) {
        // Any value other than 1, including the initial 0, rejects the call before any request is
        // sent.
        if (usePay != 1) {
            callback.payResultError("支付模块未初始化")
            return
        }
        val request = PayTypesRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<ArrayList<PayListBean>>>() {
            override fun onRequestSuccess(t: ResponseBean<ArrayList<PayListBean>>?) {
                val list = t?.data
                // A null response, a null list and an empty list all end the flow, reporting the
                // response message or an empty string.
                if (list.isNullOrEmpty()) {
                    callback.payResultError(t?.msg ?: "")
                } else {
                    showPayList(activity, order, list, callback)
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                callback.payResultError(data?.msg ?: "")
            }
        })
        // The game's order map is also the body of the pay-types request.
        request.sendPostRequest(order)
    }

    private fun showPayList(activity: Activity, order: Map<String, Any?>, list: ArrayList<PayListBean>, callback: IPaySuccessCallback) {
        val dialog = Dialog(activity)
        dialog.setTitle(ProxyUtils.getString(activity, "game_sdk_pay_title"))
        val adapter = PayListAdapter(activity)
        adapter.payList = list
        adapter.clickListener = object : PayListAdapter.OnPayItemClickListener {
            override fun onClick(position: Int, payWay: Int) {
                // The cancel listener is removed once a method is chosen, so the cancellation
                // error is reported only for a dialog closed without a choice.
                dialog.setOnCancelListener(null)
                dialog.dismiss()
                createOrder(activity, order, payWay, callback)
            }
        }
        val recyclerView = RecyclerView(activity)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        dialog.setContentView(recyclerView)
        // Cancelling the dialog, for example with back, reports ErrorReporter.CANCEL_MESSAGE
        // through payResultError.
        dialog.setOnCancelListener { callback.payResultError(ErrorReporter.CANCEL_MESSAGE) }
        dialog.show()
    }

    private fun createOrder(activity: Activity, order: Map<String, Any?>, payWay: Int, callback: IPaySuccessCallback) {
        // This is stored globally before the order request, so PaySettings.payChannelId holds the
        // latest choice, and a second pay overwrites it.
        PaySettings.payChannelId = payWay
        val request = PayOrderCreateRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<PayOrderBean>>() {
            override fun onRequestSuccess(t: ResponseBean<PayOrderBean>?) {
                val bean = t?.data
                // A response without order_id counts as a failure even though the request itself
                // succeeded.
                if (bean?.order_id == null) {
                    callback.payResultError(t?.msg ?: "")
                } else {
                    startChannel(activity, bean, payWay, callback)
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                callback.payResultError(data?.msg ?: "")
            }
        })
        // Map plus pair returns a new map and leaves the game's map unchanged. For example,
        // {amount=600} with pay way 3 is sent as {amount=600, pay_way=3}.
        request.sendPostRequest(order + ("pay_way" to payWay))
    }

    private fun startChannel(activity: Activity, bean: PayOrderBean, payWay: Int, callback: IPaySuccessCallback) {
        // This is non-null here because createOrder only calls startChannel after checking
        // order_id.
        val orderId = bean.order_id!!
        val intent: Intent
        when (bean.pay_type) {
            "plugin" -> {
                // The plugin is pointed at the pay base URL of the current domain config before it
                // opens.
                ServerUrls.use(DomainConfigFactory.getDomainConfig().baseURLPay)
                // The listener is registered before the plugin activity starts. Plugin success
                // triggers the postback, and plugin failure reports ErrorReporter's last message,
                // or an empty string, through orderResultError.
                ErrorReporter.instance.listen(object : PayCallback {
                    override fun payResultSuccess() = postback(orderId, payWay, callback)
                    override fun payResultError() = callback.orderResultError(ErrorReporter.instance.lastMessage ?: "")
                })
                val params = RequestParams()
                params.payChannelType = bean.pay_channel_type
                intent = Intent(activity, PayMethodActivity::class.java)
                    .putExtra("REQUEST_PARAMS", params)
                    .putExtra("PRE_SIGN_STR", bean.pre_sign)
            }
            "h5" -> {
                // The close watcher is registered before the cashier page is started, and closing
                // the page triggers the postback.
                whenClosed(activity.application) { postback(orderId, payWay, callback) }
                intent = Intent(activity, WechatPayWebActivity::class.java)
                    .putExtra("URL", bean.url)
                    .putExtra("referer", bean.referer)
            }
            else -> {
                // A null or unknown pay_type opens nothing, and the message ends with that value,
                // for example "null".
                callback.payResultError("不支持的支付方式: " + bean.pay_type)
                return
            }
        }
        // payResultSuccess is reported as soon as the channel opens, before anything is paid. The
        // paid state arrives later through orderResultSuccess or orderResultError.
        callback.payResultSuccess(payWay, orderId)
        activity.startActivity(intent)
    }

    /** Runs then once the cashier page is closed. */
    private fun whenClosed(application: Application, then: () -> Unit) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(activity: Activity) {
                // A destroy caused by a configuration change is skipped because the page is
                // recreated. Any WechatPayWebActivity instance matches, and the first real close
                // unregisters this watcher before running then, so then runs once per watcher.
                if (activity is WechatPayWebActivity && !activity.isChangingConfigurations) {
                    application.unregisterActivityLifecycleCallbacks(this)
                    then()
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /** Asks the pay server whether the order is paid. */
    private fun postback(orderId: String, payWay: Int, callback: IPaySuccessCallback) {
        val request = PayPostbackRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<PayOrderBean>>() {
            override fun onRequestSuccess(t: ResponseBean<PayOrderBean>?) {
                // ext comes from the postback data, and missing data gives an empty string.
                callback.orderResultSuccess(orderId, payWay, t?.data?.ext ?: "")
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                callback.orderResultError(data?.msg ?: "")
            }
        })
        // Only the order id is sent. payWay goes back to the game, not to the server.
        request.sendPostRequest(mapOf("order_id" to orderId))
    }
}
