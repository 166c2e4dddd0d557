package paysdk.support.android.app.ui.util;

import android.app.Activity;
import android.content.res.TypedArray;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import app.net.base.BaseHolder;
import app.net.base.ResultHolder;
import paysdk.plugin.core.log.Logger;
import xqj.hyj.xqj.xqk.hyj.ServiceCode;
import xqj.hyj.xqj.xql.xql.PayRequestTask;

/**
 * Helpers of the pay plugin's pages and requests.
 */
public final class ActivityUtil {

    /** The holder a PayRequestTask keeps for its requests. */
    public static BaseHolder createHolder(PayRequestTask task, ServiceCode serviceCode) {
        return new ResultHolder(task);
    }

    /** True when the page's window is translucent or floating (Android 8.0 refuses a fixed orientation then). */
    public static boolean needsOrientationFix(Activity activity) {
        TypedArray array = activity.obtainStyledAttributes(new int[]{
                android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        try {
            return array.getBoolean(0, false) || array.getBoolean(1, false);
        } finally {
            array.recycle();
        }
    }

    /** Checks the pay server's SHA1withRSA signature (Base64) of content with its X.509 public key (Base64). */
    public static boolean verify(String content, String signBase64, String publicKeyBase64) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKeyBase64, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(signBase64, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.error("verify: " + e);
            return false;
        }
    }
}
