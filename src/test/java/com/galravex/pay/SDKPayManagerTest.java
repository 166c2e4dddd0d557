/*
 * Drives SDKPayManager.pay end to end under Robolectric against a StandInServer. Each test opens
 * the pay-method dialog, checks its rows, taps one row's icon and takes the order id from the "pay
 * success" line of the callback. It then follows the activity started for that pay way:
 * PayMethodActivity forwarding to WeChatNotifyActivity or MiniProgramPayActivity, or the cashier
 * WechatPayWebActivity. Server state decides whether the order ends in success or error. setUp
 * must run before choose: it starts the server, sets KeyConfig.publicKey, initialises GMSDKManager
 * with the game activity and adds the login header that tearDown removes.
 */
package com.galravex.pay;

import static com.bramelio.plugin.presenter.PayPluginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramelio.plugin.inner_plugin.miniprogram.activity.MiniProgramPayActivity;
import com.bramelio.plugin.inner_plugin.wechatwp.activity.WeChatNotifyActivity;
import com.bramelio.plugin.presenter.PayMethodActivity;
import com.galravex.lib.GMSDKManager;
import com.galravex.lib.network.net.HttpRequestHelper;
import com.galravex.pay.callback.IPaySuccessCallback;
import com.galravex.pay.wechat.WechatPayWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pay.plugin.core.config.KeyConfig;
import standin.PayEndpoints;
import standin.StandInServer;

/** The game's pay entry after the SDK start and login: pay list, order, channel, outcome. */
@RunWith(RobolectricTestRunner.class)
public class SDKPayManagerTest {
    private StandInServer server;
    private Activity game;
    /**
     * Callback outcomes in arrival order as plain strings. In every test here, index 0 is the pay
     * line and index 1 the final order line. JUnit builds a new instance for each test, so the
     * list starts empty each time.
     */
    private final List<String> results = new ArrayList<>();
    private final IPaySuccessCallback callback = new IPaySuccessCallback() {
        @Override
        public void orderResultSuccess(String order, int payType, String ext) {
            // Tests compare against this exact format, for example "order success <order> 2
            // pay_way=2" after a paid order with pay way 2.
            results.add("order success " + order + " " + payType + " " + ext);
        }

        @Override
        public void orderResultError(String msg) {
            results.add("order error " + msg);
        }

        @Override
        public void payResultSuccess(int payType, String order) {
            // payType comes before the order id, so choose can cut the prefix "pay success
            // <payWay> " and keep what follows as the id.
            results.add("pay success " + payType + " " + order);
        }

        @Override
        public void payResultError(String msg) {
            results.add("pay error " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so state such as a paid flag from one test never reaches the
        // next.
        server = StandInServer.start();
        KeyConfig.publicKey = PayEndpoints.publicKey(); // the host hands in its pay server's key
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GMSDKManager.INSTANCE.init(game);
        // The pay requests carry this header as for a logged-in user. HttpRequestHelper.INSTANCE
        // is process-wide, which is why tearDown has to remove it.
        HttpRequestHelper.INSTANCE.addHeader("X-Token", "token-of-a-logged-in-user");
    }

    @After
    public void tearDown() {
        HttpRequestHelper.INSTANCE.removeHeader("X-Token");
        server.stop();
    }

    /** Opens the pay list from the server and taps the pay method in row; returns the order id. */
    private String choose(int row, int payWay) throws Exception {
        Map<String, Object> order = new HashMap<>();
        order.put("product_name", "gems");
        order.put("amount", 600);
        SDKPayManager.INSTANCE.pay(game, order, callback);
        // The pay list is fetched before the dialog appears, so wait until a dialog exists and is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The RecyclerView is the first child of the dialog's content frame.
        RecyclerView list = (RecyclerView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // RecyclerView creates and binds its row views only during measure and layout. Without
        // these calls getChildAt would return null. A 1000 by 2000 box is tall enough for the five
        // rows checked below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals(5, list.getAdapter().getItemCount());
        // Row 3 is a folded entry: its game_group stays invisible until its tv_pay_more is
        // clicked.
        View folded = list.getChildAt(3);
        assertEquals("花呗", ((TextView) folded.findViewById(id("tv_pay_name"))).getText().toString());
        assertEquals(View.INVISIBLE, folded.findViewById(id("game_group")).getVisibility());
        folded.findViewById(id("tv_pay_more")).performClick();
        assertEquals(View.VISIBLE, folded.findViewById(id("game_group")).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(id("tv_pay_title")).getVisibility());

        // The row and the expected pay way go together. Row 1 gives 2, row 2 gives 24 and row 4
        // gives 6, as the tests below call it.
        list.getChildAt(row).findViewById(id("img_pay_icon")).performClick();
        waitFor(() -> !results.isEmpty());
        // Passing the actual line as the message shows it when the prefix check fails.
        assertTrue(results.get(0), results.get(0).startsWith("pay success " + payWay + " GM"));
        // For example "pay success 2 GM42" minus "pay success 2 " leaves "GM42" as the order id.
        return results.get(0).substring(("pay success " + payWay + " ").length());
    }

    private static int id(String name) {
        // getIdentifier returns 0 for an unknown name, and findViewById(0) then gives null, so a
        // renamed id shows up as a NullPointerException in choose.
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void weChatOrderReachesThePluginAndAPaidOrderEndsInSuccess() throws Exception {
        String order = choose(1, 2);
        Intent payPage = shadowOf(game).getNextStartedActivity();
        assertEquals(PayMethodActivity.class.getName(), payPage.getComponent().getClassName());
        // Running the started PayMethodActivity is what forwards the order to the next page. The
        // test asserts that page's mhtOrderNo equals the chosen order.
        Robolectric.buildActivity(PayMethodActivity.class, payPage).setup();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent notify = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(order, notify.getStringExtra("mhtOrderNo"));
        // Pausing and stopping right after setup puts the notify page in the background. start and
        // resume below bring it back to the front.
        ActivityController<WeChatNotifyActivity> weChat = Robolectric.buildActivity(WeChatNotifyActivity.class, notify)
                .setup().pause().stop();
        // The paid flag must be set before the page resumes, so the result that follows sees the
        // order as paid.
        server.state.put("pay.paid." + order, Boolean.TRUE);
        weChat.start().resume();
        waitFor(() -> results.size() == 2);
        assertEquals("order success " + order + " 2 pay_way=2", results.get(1));
    }

    @Test
    public void miniProgramWayReachesTheMiniProgramPage() throws Exception {
        String order = choose(4, 6);
        Robolectric.buildActivity(PayMethodActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent mini = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MiniProgramPayActivity.class.getName(), mini.getComponent().getClassName());
        assertEquals(order, mini.getStringExtra("mhtOrderNo"));
    }

    @Test
    public void cashierPageOrderLeftUnpaidEndsInError() throws Exception {
        // Pay way 24 opens the cashier page straight from the game activity, with no
        // PayMethodActivity in between.
        String order = choose(2, 24);
        Intent cashier = shadowOf(game).getNextStartedActivity();
        assertEquals(WechatPayWebActivity.class.getName(), cashier.getComponent().getClassName());
        ActivityController<WechatPayWebActivity> page = Robolectric.buildActivity(WechatPayWebActivity.class, cashier).setup();
        // The cashier URL is the server's base URL plus /api/pay/cashier with the order id as
        // order_id.
        assertEquals(server.baseUrl() + "/api/pay/cashier?order_id=" + order, shadowOf(page.get().webView).getLastLoadedUrl());
        // The paid flag is never set, so closing the page ends in orderResultError carrying the
        // server's unpaid message.
        page.pause().stop().destroy();
        waitFor(() -> results.size() == 2);
        assertEquals("order error 订单未支付", results.get(1));
    }
}
