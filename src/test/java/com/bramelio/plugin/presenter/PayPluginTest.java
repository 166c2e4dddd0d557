package com.bramelio.plugin.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.bramelio.plugin.inner_plugin.miniprogram.activity.MiniProgramPayActivity;
import com.bramelio.plugin.inner_plugin.wechatwp.activity.WeChatNotifyActivity;
import com.bramelio.plugin.manager.route.dto.RequestParams;
import com.galravex.pay.callback.PayCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import pay.plugin.core.config.KeyConfig;
import pay.plugin.core.config.ServerUrls;
import paysdk.plugin.core.manager.error.ErrorReporter;
import paysdk.plugin.core.model.status.ResultStatus;
import paysdk.plugin.core.service.task.result.ResponseResult;
import standin.PayEndpoints;
import standin.StandInServer;
import xqj.hyj.xqj.xqk.hyj.FunCode;
import xqj.hyj.xqj.xqk.hyj.ServiceCode;
import xqj.hyj.xqj.xql.xql.PayRequestTask;

/** The pay plugin against the stand-in pay server, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayPluginTest {
    private StandInServer server;
    private String result;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        KeyConfig.publicKey = PayEndpoints.publicKey(); // the host hands in its pay server's key
        ServerUrls.use(server.baseUrl());
        result = null;
        ErrorReporter.instance.listen(new PayCallback() {
            @Override
            public void payResultSuccess() {
                result = "success";
            }

            @Override
            public void payResultError() {
                // Joins the last code and message that ErrorReporter recorded with a space, for
                // example PE005 followed by its message.
                result = ErrorReporter.instance.lastCode + " " + ErrorReporter.instance.lastMessage;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 seconds, idling the main looper on each
     * pass, and fails with "timed out" if done never holds.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public static ActivityController<PayMethodActivity> openPayPage(String channel, String preSign) {
        RequestParams params = new RequestParams();
        params.payChannelType = channel;
        // The channel goes in as a RequestParams extra and the pre-sign string as a separate
        // extra; preSign may be null, as missingPreSignEndsInError uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayMethodActivity.class)
                .putExtra("REQUEST_PARAMS", params).putExtra("PRE_SIGN_STR", preSign);
        // Runs create, start and resume in one go, so anything the page reports synchronously is
        // already in result when this returns.
        return Robolectric.buildActivity(PayMethodActivity.class, intent).create().start().resume();
    }

    private Intent waitForStarted(Class<? extends Activity> type) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda store the matching intent.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so started activities of
            // other types are dropped while polling.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                started[0] = next;
            }
            // Polling also stops when a result arrives; the assertNull below then fails the test
            // on an early error instead of waiting out the timeout.
            return started[0] != null || result != null;
        });
        assertNull(result);
        return started[0];
    }

    /** SK001 reaches WeChat; back from WeChat the trade query runs; paid is set here, by the test. */
    private ActivityController<WeChatNotifyActivity> payOnWeChat(String order) throws InterruptedException {
        openPayPage("13", "appId=app1&mhtOrderNo=" + order + "&mhtOrderAmt=600&payChannelType=13");
        Intent notify = waitForStarted(WeChatNotifyActivity.class);
        assertEquals(order, notify.getStringExtra("mhtOrderNo"));
        assertEquals("weixin://wap/pay?prepayid=" + order, notify.getStringExtra("tn"));
        ActivityController<WeChatNotifyActivity> page = Robolectric.buildActivity(WeChatNotifyActivity.class, notify)
                .create().start().resume();
        // The notify page opens the weixin link as the next activity.
        assertEquals("weixin", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getScheme());
        // Returned paused and stopped so that the caller can start and resume it, as coming back
        // from WeChat would.
        return page.pause().stop();
    }

    @Test
    public void weChatPaymentUnpaidEndsInError() throws Exception {
        ActivityController<WeChatNotifyActivity> page = payOnWeChat("P1");
        page.start().resume();
        waitFor(() -> result != null);
        assertEquals("PE004 " + ErrorReporter.PENDING_MESSAGE, result);
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void weChatPaymentPaidEndsInSuccess() throws Exception {
        ActivityController<WeChatNotifyActivity> page = payOnWeChat("P2");
        // Marking the order paid in the server's state before the page comes back makes the trade
        // query answer paid.
        server.state.put("pay.paid.P2", Boolean.TRUE);
        page.start().resume();
        waitFor(() -> result != null);
        assertEquals("success", result);
    }

    @Test
    public void weChatPageRedirectedAndLoadedInTimeDoesNotTimeOut() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeChatNotifyActivity.class)
                .putExtra("appId", "app1").putExtra("mhtOrderNo", "P7").putExtra("tn", "https://cashier.example/pay");
        WeChatNotifyActivity page = Robolectric.buildActivity(WeChatNotifyActivity.class, intent).create().start().resume().get();
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // The second onPageStarted is a redirect, and only the redirected page finishes loading.
        client.onPageStarted(page.webView, "https://cashier.example/pay", null);
        client.onPageStarted(page.webView, "https://cashier.example/pay/next", null);
        client.onPageFinished(page.webView, "https://cashier.example/pay/next");
        Thread.sleep(11000); // past the first page's 10 s check
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result);
        // No error result and no closing page follow, so the finished redirect counts as the page
        // having loaded in time.
        assertFalse(page.isFinishing());
    }

    @Test
    public void malformedPreSignEndsInError() throws Exception {
        ActivityController<PayMethodActivity> page = openPayPage("13", "appId=app1&mhtOrderNo");
        // The pre-sign string's last pair has no '=' and no value, so parsing fails during create
        // and PE005 is already set without waiting.
        assertEquals("PE005 支付凭证解析失败", result);
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void missingPreSignEndsInError() throws Exception {
        ActivityController<PayMethodActivity> page = openPayPage("13", null);
        assertEquals("PE005 支付凭证解析失败", result);
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void resultWithoutExtrasClosesThePayPage() throws Exception {
        ActivityController<PayMethodActivity> page = openPayPage("13", "appId=app1&mhtOrderNo=P8&mhtOrderAmt=600&payChannelType=13");
        waitForStarted(WeChatNotifyActivity.class);
        // Request code 1 with RESULT_CANCELED and an intent that carries no extras.
        page.get().onActivityResult(1, Activity.RESULT_CANCELED, new Intent());
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void taskWithoutARequestAnswersWithAnError() throws Exception {
        ResponseResult[] answer = new ResponseResult[1];
        // A null last argument gives the task nothing to send; its answer is HANDLE_ERROR and
        // still carries the function code.
        new PayRequestTask(r -> answer[0] = r, ServiceCode.REMOTE_SERVICE, FunCode.PREPAY_TRANS, null).execute("x");
        waitFor(() -> answer[0] != null);
        assertEquals(ResultStatus.HANDLE_ERROR, answer[0].status);
        assertEquals(FunCode.PREPAY_TRANS, answer[0].funcode);
    }

    @Test
    public void unknownChannelGoesThroughOrderAndVoucherThenEndsInError() throws Exception {
        openPayPage("99", "appId=app1&mhtOrderNo=P3&payChannelType=99");
        waitFor(() -> result != null);
        assertEquals("PE015 不支持的支付渠道: 99", result);
        // The B002 request shows that the order and voucher step reached the server before the
        // channel was refused.
        assertTrue(server.received.stream().anyMatch(r -> r.text().contains("funcode=B002")));
    }

    @Test
    public void serverErrorReplyEndsInItsCodeAndMessage() throws Exception {
        // This pre-sign string has no appId, and the server's error reply supplies the code and
        // message seen in result.
        openPayPage("13", "mhtOrderNo=P4&payChannelType=13");
        waitFor(() -> result != null);
        assertEquals("PE011 缺少订单参数", result);
    }

    @Test
    public void replyWithAWrongSignatureIsRefused() throws Exception {
        // KeyConfig.publicKey is static, so the original key is put back in finally whatever the
        // outcome.
        String key = KeyConfig.publicKey;
        try {
            // A different pay server key: the stand-in can't read the order, and its signed
            // reply fails the check.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyConfig.publicKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
            openPayPage("13", "appId=app1&mhtOrderNo=P5&payChannelType=13");
            waitFor(() -> result != null);
            assertEquals("PE011 未知错误", result);
        } finally {
            KeyConfig.publicKey = key;
        }
    }

    @Test
    public void miniProgramWithoutWeChatEndsInPE007() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniProgramPayActivity.class)
                .putExtra("appId", "app1").putExtra("mhtOrderNo", "P6").putExtra("type", "8")
                .putExtra("payVoucher", "{\"wxAppId\":\"wx1\",\"prepayId\":\"p\",\"sign\":\"s\",\"miniOriginalId\":\"gh\"}");
        ActivityController<MiniProgramPayActivity> page = Robolectric.buildActivity(MiniProgramPayActivity.class, intent).create();
        // With no WeChat app in the Robolectric environment, create alone reports PE007 and closes
        // the page, after the voucher has been parsed into payVoucherMap.
        assertEquals("PE007 微信 未安装", result);
        assertTrue(page.get().isFinishing());
        assertNotNull(page.get().payVoucherMap);
    }
}
