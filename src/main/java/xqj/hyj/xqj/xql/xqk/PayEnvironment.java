package xqj.hyj.xqj.xql.xqk;

import android.Manifest;

import com.bramelio.plugin.utils.StringUtils;

import java.util.ArrayList;

import xqj.hyj.xqj.xqk.hyj.PayChannel;

public final class PayEnvironment {
    /**
     * The permissions.
     */
    public ArrayList<String> permissions = new ArrayList<String>();

    /**
     * Instantiates a new pay environment.
     */
    public PayEnvironment(){
        // The constructor lists the three network permissions the SDK expects.
        permissions.add(Manifest.permission.INTERNET);
        permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
    }

    /**
     * Checks whether the SDK classes needed by the given channel exist.
     *
     * @param channelCode the channel code
     * @return true, if the channel code is blank or the classes it needs exist
     */
    public static boolean isChannelAvailable(String channelCode) {
        final boolean blankCode = StringUtils.isBlank(channelCode);
        boolean available = true;
        try {
            Class.forName("com.baidu.paysdk.api.BaiduPay");
        } catch (ClassNotFoundException e) {
            if (StringUtils.isEquals(PayChannel.BAIDU_PAY.getCode(), channelCode)) {
                available = false;
            }
        }
        try {
            Class.forName("com.bramelio.plugin.inner_plugin.qqwp.activity.QQWapPayActivity");
        } catch (ClassNotFoundException e) {
            if (StringUtils.isEquals(PayChannel.QQ_PAY.getCode(), channelCode)) {
                available = false;
            }
        }
        try {
            Class.forName("com.unionpay.UPPayAssistEx");
        } catch (ClassNotFoundException e) {
            if (StringUtils.isEquals(PayChannel.UPMP.getCode(), channelCode)) {
                available = false;
            }
        }

        // A blank code returns true even if classes are missing. All three lookups still run
        // first.
        if(blankCode){
            return true;
        }
        return available;
    }
}
