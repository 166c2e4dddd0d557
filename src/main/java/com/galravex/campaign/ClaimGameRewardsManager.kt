/*
 * Opens a web dialog where the player claims in-game rewards, and sends role details to the
 * server. init checks three required values, stores them in CampaignConstant, sets the key on
 * MD5Util, starts HttpManager and asks early for the page domain, which it keeps in mWebUrl.
 * showClaimGameRewardsDialog needs a finished init and closes any dialog already open. It then
 * shows the new dialog at once, or fetches the domain first and shows the dialog only if that
 * request succeeds. The open dialog is kept so that setPropResource can hand it images as Base64
 * PNG; close and release clear that link and the callback.
 */
package com.galravex.campaign

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import android.util.Log
import com.galravex.campaign.bean.CampaignWebBean
import com.galravex.campaign.callback.IClaimGameRewardsCallback
import com.galravex.campaign.network.BaseHttpRequest
import com.galravex.campaign.network.HttpManager
import com.galravex.campaign.network.MD5Util
import com.galravex.campaign.network.bean.ResponseBean
import com.galravex.campaign.request.CampaignSendPropRequest
import com.galravex.campaign.request.CampaignWebUrlRequest
import com.galravex.campaign.utils.LogUtil
import com.galravex.campaign.view.CampaignWebDialog
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic

/**
 *@Description: 主动领取游戏内奖励
 */
object ClaimGameRewardsManager {

    private const val TAG = "ClaimGameRewardsManager"

    /**
     * A weak reference, so this object does not keep the dialog or its context alive; get() can
     * return null after the dialog is collected, which is why each use goes through ?.
     */
    private var claimGameRewardsDialog: WeakReference<CampaignWebDialog>? = null
    /**
     * The callback of the dialog now open; each show call replaces it, and close or release sets
     * it to null.
     */
    private var mClaimGameRewardsCallback: IClaimGameRewardsCallback? = null
    /**
     * The domain from the last successful request; empty means it was never fetched, was cleared
     * or failed, and the next show then requests it again.
     */
    private var mWebUrl = ""
    /**
     * Set only after all three init arguments pass their checks; release does not reset it.
     */
    private var isInit = false

    /**
     * Sends the request for the page domain. The call from init uses the default arguments and
     * isOpenDialog false, so it only stores the domain; the call from the show path passes the
     * real values and opens the dialog when the request succeeds.
     */
    private fun getCampaignWebUrl(
        context: Context,
        isOpenDialog: Boolean,
        userId: String = "",
        gameId: String = "",
        gameName: String = "",
        serverId: String = "",
        roleId: String = "",
        roleName: String = "",
        activeState: Int = 0,
        myTitleState: Int = 0,
        othersTitleState: Int = 0,
        isBox: Int = 0
    ) {
        //请求活动页面URL
        val campaignWebUrlRequest = CampaignWebUrlRequest()
        campaignWebUrlRequest.callback =
            object : BaseHttpRequest.Callback<ResponseBean<CampaignWebBean>>() {
                override fun onRequestSuccess(data: ResponseBean<CampaignWebBean>) {
                    // If the body has no data, mWebUrl stays as it was and no dialog opens, so the
                    // caller gets no callback for that show call.
                    if (data.data != null) {
                        mWebUrl = data.data?.domain ?: ""
                        if (isOpenDialog) {
                            showDialog(
                                context,
                                userId,
                                gameId,
                                gameName,
                                serverId,
                                roleId,
                                roleName,
                                activeState,
                                myTitleState,
                                othersTitleState,
                                isBox
                            )
                        }
                    }
                }

                override fun onRequestDefeat(data: ResponseBean<*>) {
                    //请求失败
                    mWebUrl = ""
                    Log.e(TAG, "请求失败-------${data.msg}")
                }
            }
        campaignWebUrlRequest.sendPostRequest()
    }

    @JvmStatic
    fun init(context: Context, encryptionKey: String, gameId: String, userId: String) {
        // Each check returns before any state changes, so a failed init leaves isInit and the
        // stored values as they were.
        if (encryptionKey.isEmpty()) {
            Log.e(TAG, "encryptionKey cannot be empty")
            return
        }

        if (gameId.isEmpty()) {
            Log.e(TAG, "gameId cannot be empty")
            return
        }

        if (userId.isEmpty()) {
            Log.e(TAG, "userId cannot be empty")
            return
        }

        // Cleared before the new request, so a domain from an earlier init is not used while the
        // new request is pending or after it fails.
        mWebUrl = ""
        CampaignConstant.GAME_ID = gameId
        CampaignConstant.USER_ID = userId
        CampaignConstant.ENCRYPTION_KEY = encryptionKey

        // 设置加密key
        MD5Util.setDesEcbKey(encryptionKey)

        //初始化网络
        HttpManager.init(context)

        //预先请求活动页面URL
        getCampaignWebUrl(context, false)
        // isInit is set as soon as the request is sent, not when it returns. A show call made
        // before the response arrives still sees an empty mWebUrl and requests the domain again.
        isInit = true
        Log.e(TAG, "init success")

    }


    /**
     * Builds the dialog from the current mWebUrl, wires its listener, shows it and keeps a weak
     * reference to it. It does not check isInit itself.
     */
    fun showDialog(
        context: Context,
        userId: String = "",
        gameId: String = "",
        gameName: String = "",
        serverId: String = "",
        roleId: String = "",
        roleName: String = "",
        activeState: Int = 0,
        myTitleState: Int = 0,
        othersTitleState: Int = 0,
        isBox: Int = 0
    ) {
        val campaignDialog = CampaignWebDialog(
            context,
            mWebUrl,
            userId,
            gameId,
            gameName,
            serverId,
            roleId,
            roleName,
            activeState,
            myTitleState,
            othersTitleState,
            isBox
        )
        campaignDialog.setOnClickListener(object : CampaignWebDialog.CampaignWebListener {


            // After close, later setPropResource calls do nothing until another dialog is opened.
            override fun close() {
                Log.e(TAG, "ClaimGameRewardsCallback =====> close")
                mClaimGameRewardsCallback?.closeDialog()
                mClaimGameRewardsCallback = null
                claimGameRewardsDialog = null
            }

            // The gift id is only logged; nothing is passed to the callback.
            override fun getGiftResource(giftId: String) {
                LogUtil.e(TAG, "getGiftResource:$giftId")
            }

            override fun showTitle(myTitleStatus: String, othersTitleStatus: String) {
                // The JSON is built only for the log line; the callback gets the two strings
                // directly.
                val jsonObject = JSONObject()
                jsonObject.put("myTitleStatus", myTitleStatus);
                jsonObject.put("othersTitleStatus", othersTitleStatus);
                Log.e(TAG, "ClaimGameRewardsCallback =====> showTitle:$jsonObject")
                mClaimGameRewardsCallback?.showTitle(myTitleStatus, othersTitleStatus)
            }
        })
        campaignDialog.show()
        claimGameRewardsDialog = WeakReference(campaignDialog)
    }

    /**
     * 显示领取游戏内奖励对话框
     *
     * @param context         context
     * @param userId          平台用户ID
     * @param gameId          游戏ID
     * @param gameName        游戏名称
     * @param serverId        服务器ID
     * @param roleId          角色ID
     * @param roleName        角色名称
     * @param activeState     活动状态
     * @param myTitleState    我的头衔状态
     * @param othersTitleState 他人的头衔状态
     * @param isBox           宝箱标识
     * @param callback         回调
     */
    @JvmStatic
    fun showClaimGameRewardsDialog(
        context: Context,
        userId: String,
        gameId: String,
        gameName: String,
        serverId: String,
        roleId: String,
        roleName: String,
        activeState:Int,
        myTitleState:Int,
        othersTitleState:Int,
        isBox:Int,
        callback: IClaimGameRewardsCallback
    ) {
        if (!isInit) {
            Log.e(TAG, "Not initialized")
            return
        }
        mClaimGameRewardsCallback = callback
        // Dismissing the earlier dialog keeps at most one dialog tracked at a time.
        claimGameRewardsDialog?.get()?.dismiss()
        claimGameRewardsDialog = null

        // For example, if the early request in init failed, mWebUrl is "", so the domain is
        // requested with isOpenDialog true, and the dialog appears only if that request succeeds.
        if (mWebUrl.isEmpty()) {
            LogUtil.d(TAG, "URL为空，重新请求")
            getCampaignWebUrl(
                context,
                true,
                userId,
                gameId,
                gameName,
                serverId,
                roleId,
                roleName,
                activeState,
                myTitleState,
                othersTitleState,
                isBox
            )
        } else {
            //显示dialog
            showDialog(
                context,
                userId,
                gameId,
                gameName,
                serverId,
                roleId,
                roleName,
                activeState,
                myTitleState,
                othersTitleState,
                isBox
            )
        }
    }

    /**
     * 传递资源给dialog
     */
    @JvmStatic
    fun setPropResource(propId: String, propBitmap: Bitmap, propPlistStr:String) {
        LogUtil.e(TAG, "$propPlistStr")
        // If no dialog is open or it has been collected, the resource is dropped without notice.
        claimGameRewardsDialog?.get()?.let{
            it.setPropResource(propId, bitmapToStrByBase64(propBitmap), propPlistStr)
        }
    }

    /**
     * 发送角色信息
     */
    @JvmStatic
    fun sendRoleAttribute(
        gameId: String,
        userId: String,
        roleId: String,
        serverId: String,
        roleName: String
    ) {
        Log.e(TAG, "sendRoleAttribute")
        val sendPropRequest = CampaignSendPropRequest()
        sendPropRequest.callback = object : BaseHttpRequest.Callback<ResponseBean<Any>>() {
            override fun onRequestSuccess(data: ResponseBean<Any>) {
                //请求成功
                Log.e(TAG, "send role attribute success")
            }

            override fun onRequestDefeat(data: ResponseBean<*>) {
                Log.e(TAG, "send role attribute defeat: ${data.msg}")

                //请求失败
            }
        }
        // All five values go into the GET query as given; empty strings are not rejected here.
        val params = mutableMapOf<String, Any>()
        params["gameId"] = gameId
        params["userId"] = userId
        params["roleId"] = roleId
        params["serverId"] = serverId
        params["roleName"] = roleName
        sendPropRequest.sendGetRequest(params)
    }

    @JvmStatic
    fun  release(){
        // release leaves isInit and CampaignConstant unchanged, so a later show call still works
        // and requests the domain again because mWebUrl is now empty.
        claimGameRewardsDialog?.get()?.dismiss()
        mClaimGameRewardsCallback = null
        claimGameRewardsDialog = null
        mWebUrl = ""
    }

    // Bitmap to base64 str
    private fun bitmapToStrByBase64(bit: Bitmap): String {
        val bos = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT adds line breaks
        // to the encoded text.
        bit.compress(Bitmap.CompressFormat.PNG, 100, bos)
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)
    }

}
