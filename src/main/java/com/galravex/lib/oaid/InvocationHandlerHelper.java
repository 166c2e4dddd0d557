/*
 * Stands in for the MSA identifier listener as a reflection proxy. When the SDK calls back, invoke
 * takes the supplier object from the arguments, reads getOAID and isSupported, and stores them in
 * OAIDConstants. OaidHelper supplies the detected OAIDVer and the callback that receives a usable
 * OAID.
 */
package com.galravex.lib.oaid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.util.StringUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class InvocationHandlerHelper implements InvocationHandler {
    private static final String TAG = "OaidHelper";
    private OaidHelper.OAIDCallback mOaidCallback;
    private Context mContext;
    private OAIDVer version;

    public InvocationHandlerHelper(Context mContext, OAIDVer version, OaidHelper.OAIDCallback oaidCallback) {
        this.mContext = mContext;
        this.version = version;
        this.mOaidCallback = oaidCallback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            Object obj;
            // With V26_ the supplier is the first argument; with the older versions it is the
            // second.
            if (version == OAIDVer.V26_) {
                obj = args[0];
            } else {
                obj = args[1];
            }
            Class<?> cls = obj.getClass();
            String oaid = (String) cls.getMethod("getOAID").invoke(obj);
            boolean supported = (boolean) cls.getMethod("isSupported").invoke(obj);
            try {
                cls.getMethod("isLimited").invoke(obj);
            } catch (Exception ex) {
            }
            OAIDConstants.isSupportOaid = supported;
            Log.i(TAG, "获取OAID:" + oaid + ",isSupported:" + supported);

            String filter = StringUtil.filter(oaid);
            // A value whose filtered form is empty, "0" or "0-" counts as no OAID:
            // OAIDConstants.OAID is cleared and mOaidCallback is not called.
            if (TextUtils.isEmpty(filter) || "0".equals(filter) || "0-".equals(filter)) {
                SDKConstant.INSTANCE.setOAID_ERROR("code:10007,msg:oaid值异常," + oaid);
                OAIDConstants.OAID = "";
            } else {
                OAIDConstants.OAID = oaid;
                //收到 OAID 的回调
                if (mOaidCallback != null) {
                    mOaidCallback.receiveOAID(OAIDConstants.OAID);
                }
            }
        } catch (Throwable e) {
            SDKConstant.INSTANCE.setOAID_ERROR("code:10008,msg:获取oaid失败 in callback," + e.getMessage());
            Log.e(TAG, "获取oaid失败 in callback :" + e.getMessage());
        }
        return null;
    }
}
