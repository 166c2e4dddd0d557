package com.galravex.pay.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galravex.lib.SDKContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The cashier page: Referer from the referer's scheme and host; links handed to their apps. */
@RunWith(RobolectricTestRunner.class)
public class WechatPayWebActivityTest {

    private static Intent cashier(String referer) {
        // Every test loads the same cashier URL and varies only the referer.
        return new Intent(RuntimeEnvironment.getApplication(), WechatPayWebActivity.class)
                .putExtra("URL", "https://cashier.example/pay?order=1").putExtra("referer", referer);
    }

    @Test
    public void cashierLoadsWithTheRefererAndHandsWeChatLinksToWeChat() {
        WechatPayWebActivity page = Robolectric.buildActivity(WechatPayWebActivity.class,
                cashier("https://shop.example:8443/path?q=1")).setup().get();
        assertEquals("https://cashier.example/pay?order=1", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("https://shop.example", shadowOf(page.webView).getLastAdditionalHttpHeaders().get("Referer"));

        // A https link stays in the page: it becomes the WebView's last loaded URL.
        page.handleUrlLoading(page.webView, "https://cashier.example/next");
        assertEquals("https://cashier.example/next", shadowOf(page.webView).getLastLoadedUrl());
        page.handleUrlLoading(page.webView, "alipays://platformapi/startApp");
        assertFalse(page.isFinishing());
        page.handleUrlLoading(page.webView, "weixin://wap/pay?prepayid=1");
        Intent weChat = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, weChat.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", weChat.getDataString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void backStepsBackInThePageBeforeClosingIt() {
        WechatPayWebActivity page = Robolectric.buildActivity(WechatPayWebActivity.class,
                cashier("https://shop.example")).setup().get();
        // Two history entries make the first back press able to go back inside the page.
        shadowOf(page.webView).pushEntryToHistory("https://cashier.example/pay?order=1");
        shadowOf(page.webView).pushEntryToHistory("https://cashier.example/next");
        page.onBackPressed();
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // The second press closes the activity instead of going back again.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void malformedRefererClosesThePageWithAFailureToast() {
        SDKContextHolder.setSDKContext(RuntimeEnvironment.getApplication());
        WechatPayWebActivity page = Robolectric.buildActivity(WechatPayWebActivity.class, cashier("not a url")).setup().get();
        // Runs queued main-thread work so the failure handling has finished before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }
}
