/*
 * Obtains the device OAID once and hands it to an OAIDCallback. getOaid skips emulators, then
 * looks up the MSA SDK classes by reflection and picks an OAIDVer from which classes and methods
 * exist. It initialises the certificate and SDK and registers an InvocationHandlerHelper proxy as
 * the listener. When the SDK classes are absent it falls back to getSelfOaid. Results go to
 * OAIDConstants, failures to SDKConstant's OAID error text. A non-null callback receives
 * OAIDConstants.OAID on each path of the first call, except the two SDK success codes, which leave
 * delivery to the proxy.
 */
package com.galravex.lib.oaid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.util.EmulatorUtils;
import com.galravex.lib.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class OaidHelper {
    public static final String TAG = "OaidHelper";

    /**
     * Read by the getSelfOaid listeners when they fire. Inside getOaid a parameter of the same
     * name shadows this field, so those branches call the argument directly.
     */
    private OAIDCallback oaidCallback;
    /**
     * Set on the first getOaid call even if it fails, so later calls return at once without
     * storing their callback.
     */
    private boolean mIsGet = false;

    private static OaidHelper oaidInstance;

    /**
     * Lazy singleton. Construction runs the mFileName initializer, so SDKContextHolder must
     * already hold an application context.
     */
    public static OaidHelper getInstance() {
        if (oaidInstance == null) {
            oaidInstance = new OaidHelper();
        }
        return oaidInstance;
    }

    private OaidHelper() {
    }

    /**
     * Loads the native library the MSA SDK uses; any Throwable from loading is ignored here.
     */
    public void loadLibrary() {
        // MSA 需要加载它的so
        try {
            System.loadLibrary("msaoaidsec");
        } catch (Throwable e) {
        }
    }

    /**
     * 获取 oaid，只执行一次，结果通过回调返回
     */
    public synchronized void getOaid(OAIDCallback oaidCallback) {
        if (mIsGet) {
            return;
        }
        mIsGet = true;
        this.oaidCallback = oaidCallback;

        // On emulators no lookup runs; the callback receives whatever OAIDConstants.OAID already
        // holds.
        if (EmulatorUtils.isEmulator()) {
            //模拟器不支持
            SDKConstant.INSTANCE.setOAID_ERROR("code:10000,msg:模拟器不支持");
            if (oaidCallback != null) {
                oaidCallback.receiveOAID(OAIDConstants.OAID);
            }
            return;
        }

        //获取 OAID
        OAIDVer oaidVer = OAIDVer.V22_V25;
        // Detection starts at V22_V25. Finding only the com.bun.supplier listener lowers it to
        // V13_V21, and the later InitCert lookup raises it to V26_, so the certificate check wins.
        // If neither listener loads, the fallback path runs.
        Class<?> listenerClass = null;
        try {
            listenerClass = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
        } catch (Exception e) {
            try {
                listenerClass = Class.forName("com.bun.supplier.IIdentifierListener");
                oaidVer = OAIDVer.V13_V21;
            } catch (ClassNotFoundException ignored) {

            }
        }

        Class<?> helperClass = null;
        try {
            helperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
        } catch (ClassNotFoundException ignored) {

        }

        if (helperClass != null) {
            try {
                // InitCert gets the PEM text of the package's cert asset. A missing method keeps
                // the version already chosen. Access or invocation failures record 10002 or 10003
                // but still continue to InitSdk.
                Method initCert = helperClass.getMethod("InitCert", Context.class, String.class);
                if (initCert != null) {
                    //MSA 2.6 必须执行
                    oaidVer = OAIDVer.V26_;
                    initCert.invoke(null, SDKContextHolder.getApplicationContext(), loadPemFromAssetFile(SDKContextHolder.getApplicationContext(), mFileName));
                }
            } catch (NoSuchMethodException ignored) {
            } catch (IllegalAccessException e) {
                Log.e(TAG, e.getMessage() + " oaid读取证书失败");
                SDKConstant.INSTANCE.setOAID_ERROR("code:10002,msg:oaid读取证书失败," + e.getMessage());
            } catch (InvocationTargetException e) {
                SDKConstant.INSTANCE.setOAID_ERROR("code:10003,msg:oaid读取证书失败," + e.getMessage());
                Log.e(TAG, e.getMessage() + " oaid读取证书失败");
            }
        }

        if (listenerClass != null && helperClass != null) {
            try {
                //MSA 2.1 必须执行
                if (oaidVer == OAIDVer.V13_V21) {
                    Method initEntry = Class.forName("com.bun.miitmdid.core.JLibrary").getMethod("InitEntry", Context.class);
                    initEntry.invoke(null, SDKContextHolder.getApplicationContext());
                }

                // The handler captures the callback now, so a later setOAIDGotCallback does not
                // reach values delivered through the proxy.
                InvocationHandler handler = new InvocationHandlerHelper(SDKContextHolder.getApplicationContext(), oaidVer, getOAIDCallback());
                // The proxy uses the listener's own class loader and implements only that
                // interface.
                Object supplierListener = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, handler);
                int errCode;
                try {
                    // The three-argument InitSdk is tried first. If it is absent or throws, the
                    // six-argument form with four true flags is tried, and if that also fails
                    // errCode becomes 0.
                    Method initSDK = helperClass.getMethod("InitSdk", Context.class, boolean.class, listenerClass);
                    errCode = (int) initSDK.invoke(null, SDKContextHolder.getApplicationContext(), true, supplierListener);
                } catch (Exception e) {
                    try {
                        Method initSDKWithFlags = helperClass.getMethod("InitSdk", Context.class, boolean.class, boolean.class, boolean.class, boolean.class, listenerClass);
                        errCode = (int) initSDKWithFlags.invoke(null, SDKContextHolder.getApplicationContext(), true, true, true, true, supplierListener);
                    } catch (Exception e1) {
                        SDKConstant.INSTANCE.setOAID_ERROR("code:10004,msg:初始化InitSdk代码执行异常");
                        // Example: with neither overload present, errCode 0 reaches the final
                        // else, which records "code:0", and the callback then gets the current
                        // OAIDConstants.OAID.
                        errCode = 0;
                    }
                }
                // Stored as the enum name, e.g. "V26_", even when the code below reports failure.
                OAIDConstants.OAID_VERSION = String.valueOf(oaidVer);
                // Only 1008614 (asynchronous) and 1008610 (synchronous) count as success; every
                // other code records its message in SDKConstant.
                if (errCode == 1008612) {
                    SDKConstant.INSTANCE.setOAID_ERROR("code:" + errCode + ",msg:不支持的设备");
                    Log.e(TAG, "不支持的设备");
                } else if (errCode == 1008613) {
                    SDKConstant.INSTANCE.setOAID_ERROR("code:" + errCode + ",msg:加载配置文件出错");
                    Log.e(TAG, "加载配置文件出错");
                } else if (errCode == 1008611) {
                    SDKConstant.INSTANCE.setOAID_ERROR("code:" + errCode + ",msg:不支持的设备厂商");
                    Log.e(TAG, "不支持的设备厂商");
                } else if (errCode == 1008614) {
                    Log.i(TAG, "调用成功，获取接口是异步的");
                } else if (errCode == 1008610) {
                    Log.i(TAG, "oaid 调用成功，获取接口是同步的");
                } else if (errCode == 1008615) {
                    SDKConstant.INSTANCE.setOAID_ERROR("code:" + errCode + ",msg:sdk调用失败");
                    Log.e(TAG, "sdk调用失败");
                } else if (errCode == 1008616) {
                    SDKConstant.INSTANCE.setOAID_ERROR("code:" + errCode + ",msg:证书未初始化或证书无效");
                    Log.e(TAG, "证书未初始化或证书无效");
                } else {
                    SDKConstant.INSTANCE.setOAID_ERROR("code:" + errCode + ",msg:unknown code of msa init");
                    Log.e(TAG, "unknown code of msa init:" + errCode);
                }
                // On any other code no OAID follows, so the callback gets what OAIDConstants.OAID
                // holds.
                if (errCode != 1008614 && errCode != 1008610 && oaidCallback != null) {
                    oaidCallback.receiveOAID(OAIDConstants.OAID);
                }

            } catch (Throwable e) {
                // No OAID follows, so the callback gets what OAIDConstants.OAID holds.
                e.printStackTrace();
                SDKConstant.INSTANCE.setOAID_ERROR("code:10004,msg:初始化InitSdk代码执行异常");
                if (oaidCallback != null) {
                    oaidCallback.receiveOAID(OAIDConstants.OAID);
                }
            }
        } else {
            getSelfOaid();
        }
    }

    /**
     * 不通过msa获取oaid
     */
    public void getSelfOaid() {
        // Not guarded by mIsGet. It reports to the oaidCallback field as set at delivery time,
        // which may be null.
        OAIDConstants.isSupportOaid = DeviceID.supportedOAID(SDKContextHolder.getApplicationContext());
        if (OAIDConstants.isSupportOaid) {
            DeviceID.getOAID(SDKContextHolder.getApplicationContext(), new IGetter() {
                @Override
                public void onOAIDGetComplete(String oaid) {
                    // Same filter rule as the proxy path, but here a rejected value still reaches
                    // the callback, as an empty string.
                    String filter = StringUtil.filter(oaid);
                    if (TextUtils.isEmpty(filter) || "0".equals(filter) || "0-".equals(filter)) {
                        SDKConstant.INSTANCE.setOAID_ERROR("code:10005,msg:source oaid值异常," + oaid);
                        OAIDConstants.OAID = "";
                    } else {
                        OAIDConstants.OAID = oaid;
                    }
                    OAIDConstants.OAID_VERSION = String.valueOf(OAIDVer.NONE);
                    Log.i(TAG, "source,OAID:" + oaid);

                    if (oaidCallback != null) {
                        oaidCallback.receiveOAID(OAIDConstants.OAID);
                    }
                }

                @Override
                public void onOAIDGetError(Exception e) {
                    // This path leaves OAIDConstants.OAID unchanged, so the callback gets whatever
                    // it held before.
                    SDKConstant.INSTANCE.setOAID_ERROR("code:10006,msg:source oaid错误," + e);

                    Log.e(TAG, "source,onOAIDGetError:" + e);
                    if (oaidCallback != null) {
                        oaidCallback.receiveOAID(OAIDConstants.OAID);
                    }
                }
            });
        } else {
            Log.e(TAG, "source,oaid is not supported");
            SDKConstant.INSTANCE.setOAID_ERROR("code:10001,msg:source oaid is not supported");
            if (oaidCallback != null) {
                //收到 OAID 的回调
                oaidCallback.receiveOAID(OAIDConstants.OAID);
            }
        }
    }

    /**
     * The asset name is the package name plus ".cert.pem", computed when the singleton is
     * constructed.
     */
    private final String mFileName = SDKContextHolder.getApplicationContext().getPackageName() + ".cert.pem";

    /**
     * 从 app - assets 取出证书
     */
    public static String loadPemFromAssetFile(Context context, String fileName) {
        // Appends '\n' after each line read, so lines "A" and "B" give "A\nB\n". An IOException,
        // such as from a missing asset, yields "".
        try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufReader.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");
        }
        return "";
    }

    public OAIDCallback getOAIDCallback() {
        return oaidCallback;
    }

    /**
     * Replaces the field read by getSelfOaid; an InvocationHandlerHelper already built keeps its
     * own callback.
     */
    public void setOAIDGotCallback(OAIDCallback oaidCallback) {
        this.oaidCallback = oaidCallback;
    }

    /**
     * 收到 OAID 的回调
     */
    public interface OAIDCallback {
        void receiveOAID(String oaid);
    }
}
