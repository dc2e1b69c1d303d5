/*
 * Drives the remove-ads purchase screen and the pay activity under Robolectric against a local
 * BoxServer that records created orders. The screen's WeChat, Alipay and QQ buttons each create an
 * order on the server. For QQ, the test plays the reply by opening the callback activity with a
 * view intent. That reply makes the screen start PayActivity for a result, which checks the order
 * with the server. Ads are taken away only when that check finds the order paid. Each test starts
 * from a cleared AdPreferences singleton and with every pay channel switched on in AppPrefs, so
 * all three buttons show and no ad state leaks between tests.
 */
package com.ixtatec.assistant;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.other.AdConfig;
import com.ixtatec.assistant.sdk.biz.other.AdState;
import com.ixtatec.assistant.sdk.biz.other.NoAdServiceActivity;
import com.melvabex.ggpay.activity.QQPayCallbackActivity;
import com.melvabex.ggpay.domesticpay.PayActivity;
import com.stats.agent.StatsAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import boxserver.BoxServer;
import boxserver.PayRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoAdServiceTest {
    private Application app;

    @Before
    public void setUp() {
        // Drops the cached AdPreferences instance so the ad state one test leaves behind is not
        // read by the next.
        ReflectionHelpers.setStaticField(AdPreferences.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        AppPrefs.setShowWeChatPay(true);
        AppPrefs.setShowAlipay(true);
        AppPrefs.setShowQQPay(true);
    }

    /**
     * The from-page extra is what the pay stats event reports as param_from_page.
     */
    private NoAdServiceActivity openScreen(String fromPage) {
        return Robolectric.buildActivity(NoAdServiceActivity.class,
                new Intent(app, NoAdServiceActivity.class).putExtra("PARAMS_FROM_PAGE", fromPage)).setup().get();
    }

    /**
     * Registers a package under QQ's name with the shadow package manager, so the QQ channel finds
     * the app installed and sends it a request.
     */
    private void installQq() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(app.getPackageManager()).installPackage(qq);
    }

    /** QQ opening the callback scheme with its answer. */
    private void answerFromQq(int retCode) {
        // The retCode sits in the URI's query; the tests pass 0 for a claimed success and -1 for a
        // refusal.
        Robolectric.buildActivity(QQPayCallbackActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("qwallet1100000001://pay?retCode=" + retCode))).setup();
    }

    /**
     * Builds PayActivity from the given intent, waits until it finishes on its own, and hands back
     * the result intent it set, which carries payPayResultCode.
     */
    private Intent runPayActivity(Intent intent) throws Exception {
        final PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        AdManagerTest.waitFor(() -> pay.isFinishing());
        return shadowOf(pay).getResultIntent();
    }

    private static String toast() {
        // Gives "" rather than null before any toast, so the wait conditions can call equals
        // directly.
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void unpaidChannelsLeaveTheAdsOnAndFailuresAreSaid() throws Exception {
        BoxServer server = new BoxServer(BoxServer.DEFAULT_PORT).start();
        // The server's pay data is a live object: orders it creates appear here keyed by id, the
        // first as order-1.
        JsonObject orders = server.data("pay").getAsJsonObject("orders");
        NoAdServiceActivity screen = openScreen("AccountFragment");
        try {
            assertEquals(View.VISIBLE, screen.findViewById(R.id.btnId_pay_wechat).getVisibility());
            // The WeChat click creates order-1 on the server; the payment itself fails here and
            // the screen shows its failure toast.
            screen.findViewById(R.id.btnId_pay_wechat).performClick();
            AdManagerTest.waitFor(() -> toast().equals("支付失败"));
            assertEquals("wechat", orders.getAsJsonObject("order-1").get("platform").getAsString());
            // The last recorded stats event must be the pay action, naming both the page the
            // screen was opened from and the platform.
            String pay = StatsAgent.getEvents().get(StatsAgent.getEvents().size() - 1);
            assertTrue(pay, pay.startsWith("action_pay {") && pay.contains("param_from_page=AccountFragment")
                    && pay.contains("param_pay_platform=wechat"));

            // Alipay goes through the pay plugin: the next started activity belongs to the
            // plugin's package, and its order contents begin with the second order's id.
            screen.findViewById(R.id.btnId_pay_alipay).performClick();
            AdManagerTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent plugin = shadowOf(app).getNextStartedActivity();
            assertEquals("yyhd.com.iplayalipay", plugin.getComponent().getPackageName());
            assertTrue(plugin.getStringExtra("jsonordercontents").startsWith("out_trade_no=order-2&"));
        } finally {
            server.stop();
        }
        // The server is stopped by now, so the QQ click cannot create an order; the ads stay on
        // and the screen's result code is 1005.
        screen.findViewById(R.id.btnId_pay_qq).performClick();
        AdManagerTest.waitFor(() -> toast().equals("创建订单失败，请稍后再试"));
        assertFalse(AdState.isClosed(11));
        assertEquals(1005, shadowOf(screen).getResultCode());
    }

    @Test
    public void payInfoWithoutTheOrderIsSaidToHaveFailed() {
        NoAdServiceActivity screen = openScreen("AccountFragment");
        // The reply has rc 0 but an empty data object, so there is no order to pay; idling the
        // main looper delivers the failure toast.
        PayStarter.start(screen, "wechat", "{\"rc\":0,\"data\":{}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付失败", toast());
    }

    @Test
    public void onlyAVerifiedPaymentTakesTheAdsAway() throws Exception {
        installQq();
        BoxServer server = new BoxServer(BoxServer.DEFAULT_PORT).start();
        try {
            NoAdServiceActivity screen = openScreen("VideoListFragment");
            screen.findViewById(R.id.btnId_pay_qq).performClick();
            AdManagerTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent qqRequest = shadowOf(app).getNextStartedActivity();
            assertEquals("com.tencent.mobileqq", qqRequest.getPackage());
            // PayState.orderId holds the order the QQ request was made for.
            assertEquals("order-1", PayState.orderId);

            // QQ answers success, but the server has not marked the order paid, so the verifying
            // PayActivity returns -5. The order id stays saved in AppPrefs and the ads are not
            // hidden.
            answerFromQq(0);
            Intent verify = shadowOf(screen).getNextStartedActivityForResult().intent;
            Intent unpaid = runPayActivity(verify);
            assertEquals(-5, unpaid.getIntExtra("payPayResultCode", 0));
            shadowOf(screen).receiveResult(verify, Activity.RESULT_OK, unpaid);
            assertEquals("order-1", AppPrefs.getOrderId());
            assertFalse(AdConfig.shouldHideAd(19));

            // With the order marked paid on the server, the same QQ answer now verifies. The ads
            // are hidden, the saved order id is cleared, and the screen finishes with result code
            // 1003.
            PayRoutes.markPaid(server, "order-1");
            answerFromQq(0);
            verify = shadowOf(screen).getNextStartedActivityForResult().intent;
            shadowOf(screen).receiveResult(verify, Activity.RESULT_OK, runPayActivity(verify));
            assertTrue(AdConfig.shouldHideAd(19));
            assertTrue(AdState.isClosed(11));
            assertNull(AppPrefs.getOrderId());
            assertEquals(1003, shadowOf(screen).getResultCode());
            assertTrue(screen.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void payActivityCreatesTheOrderPaysWithQqAndPassesQqsRefusalBack() throws Exception {
        installQq();
        BoxServer server = new BoxServer(BoxServer.DEFAULT_PORT).start();
        try {
            // Starts PayActivity directly with amount, commodity, platform and outside order id.
            // It creates the order itself and then sends QQ a request whose sig extra is not
            // empty.
            Intent intent = new Intent("com.ixtatec.assistant.sdk").putExtra("amount", 6.0)
                    .putExtra("commodityId", "no_ad_service").putExtra("platform", "qq").putExtra("outOrderId", "game-1");
            final PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
            AdManagerTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent qqRequest = shadowOf(app).getNextStartedActivity();
            assertEquals("com.tencent.mobileqq", qqRequest.getPackage());
            assertFalse(qqRequest.getStringExtra("sig").isEmpty());
            // QQ's -1 is passed back unchanged as payPayResultCode, and the activity finishes.
            answerFromQq(-1);
            assertTrue(pay.isFinishing());
            assertEquals(-1, shadowOf(pay).getResultIntent().getIntExtra("payPayResultCode", 0));
        } finally {
            server.stop();
        }
    }

    @Test
    public void verifyResultDialogCountsDownAndClosingItStopsTheExit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayVerifyDialogs.showVerifyResultDialog(activity, "order-1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button ok = (Button) dialog.findViewById(R.id.btnId_ok);
        // Clicking OK starts a countdown that disables the button; after 1.1 s of looper time its
        // label shows 4.
        ok.performClick();
        assertFalse(ok.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("确定（4）", ok.getText().toString());
        // The countdown's end exits the process (and this test run) unless the dialog stopped it.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }
}
