/*
 * Sells the no-ad service through the pay channels that AppPrefs enables, and reports back to the
 * caller by result code. A tap on a channel builds an OrderInfo, and OrderLoader fetches the
 * server reply. startPay then pulls the order id from that reply, keeps it in PayState and hands
 * the reply to PayStarter. payListener hears the channel's outcome and, on code 0, verifyOrder
 * opens PayActivity, whose answer arrives in onActivityResult. payListener is registered with
 * PayStarter from onCreate to onDestroy, and only hears results in that span.
 */
package com.ixtatec.assistant.sdk.biz.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.ixtatec.assistant.AppPrefs;
import com.ixtatec.assistant.ListenerRegistry;
import com.ixtatec.assistant.OrderLoader;
import com.ixtatec.assistant.PayStarter;
import com.ixtatec.assistant.PayState;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.widgets.ToastUtil;
import com.melvabex.ggpay.domesticpay.PayActivity;
import com.melvabex.ggpay.domesticpay.PayResources;
import com.melvabex.sdk.business.iab.domestic.bean.OrderInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The paid no-ad service: the pay channels the config turns on. A tap creates an order on the
 * server and starts the channel; when the channel reports the payment done, PayActivity verifies
 * the order with the server, and only a verified order turns the ads off (AdState) and answers
 * 1003. Leaving without that answers 1005.
 */
public class NoAdServiceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to tell the verify answer from any other result.
     */
    private static final int requestVerify = 1002;
    private static final double amount = 6.0;
    private static final String commodityId = "no_ad_service";

    /**
     * Extras passed to PayStarter with every order. They are filled once in onCreate from the
     * caller's intent, so a key the caller left out is simply absent.
     */
    private final Map<String, String> payParams = new HashMap<>();

    /**
     * Held here because PayStarter keeps listeners only weakly. Results may come on any thread.
     */
    private final ListenerRegistry.Listener payListener = new ListenerRegistry.Listener() {
        @Override
        public void onStart(Bundle bundle) {
            // The channel has taken over, so the loading shown since the tap comes down.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
        }

        @Override
        public void onStop(final Bundle bundle) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A missing code reads as -1 and counts as failure, so only an explicit 0
                    // leads on to server verification.
                    if (bundle.getInt("payPayResultCode", -1) == 0) {
                        verifyOrder();
                    } else {
                        ToastUtil.show(PayResources.string.payFailed);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noad_service_activity);
        // Set before anything else so that back, or any other exit, answers 1005 unless a verified
        // payment replaces it with 1003.
        setResult(1005);
        Intent intent = getIntent();
        if (intent.hasExtra("PARAMS_FROM_PAGE")) {
            // The caller's key is upper case; it is stored under the lower-case name used with the
            // other pay parameters.
            payParams.put("param_from_page", intent.getStringExtra("PARAMS_FROM_PAGE"));
        }
        if (intent.hasExtra("param_task_tag")) {
            payParams.put("param_task_tag", intent.getStringExtra("param_task_tag"));
        }
        showChannel(R.id.btnId_pay_wechat, AppPrefs.isShowWeChatPay());
        showChannel(R.id.btnId_pay_alipay, AppPrefs.isShowAlipay());
        showChannel(R.id.btnId_pay_qq, AppPrefs.isShowQQPay());
        PayStarter.register(payListener);
    }

    private void showChannel(int id, boolean shown) {
        View button = findViewById(id);
        // A channel the config turns off is GONE, so it takes no space in the layout.
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        PayStarter.unregister(payListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        final String platform;
        // Any id other than the WeChat and Alipay buttons counts as QQ, so another button added to
        // the layout would pay through QQ unless it gets its own case here.
        switch (view.getId()) {
            case R.id.btnId_pay_wechat:
                platform = "wechat";
                break;
            case R.id.btnId_pay_alipay:
                platform = "alipay";
                break;
            default:
                platform = "qq";
                break;
        }
        showLoading();
        // The order number joins a fixed prefix with the current time in milliseconds, so each tap
        // sends a new one.
        OrderInfo orderInfo = new OrderInfo(amount, getString(R.string.noad_service_title), getString(R.string.noad_service_detail),
                "noad-" + System.currentTimeMillis(), commodityId, platform);
        new OrderLoader(this, orderInfo).registerListener(0, new Loader.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(Loader loader, Object reply) {
                // The reply is cast to String. A null reply makes the JSONObject constructor throw
                // in startPay, which then reports a failed order.
                startPay(platform, (String) reply);
            }
        });
    }

    /**
     * Keeps the new order's id in PayState and starts the channel with it.
     */
    private void startPay(String platform, String reply) {
        String orderId = null;
        try {
            JSONObject object = new JSONObject(reply);
            // Only rc 0 counts; any other code, or a missing data or orderId key (which throws
            // into the catch), leaves orderId null. For example, {"rc":0,"data":{"orderId":"A1"}}
            // yields A1, while {"rc":3} yields null.
            if (object.optInt("rc", -1) == 0) {
                orderId = object.getJSONObject("data").getString("orderId");
            }
        } catch (Exception e) {
            orderId = null;
        }
        if (orderId == null) {
            hideLoading();
            ToastUtil.show(R.string.pay_create_order_failed);
            return;
        }
        // Stored before the channel starts, because verifyOrder later reads the id back from
        // PayState rather than from the reply.
        PayState.setOrderId(orderId);
        PayStarter.start(this, platform, reply, payParams);
    }

    private void verifyOrder() {
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("action", "action_verify_orderinfo");
        intent.putExtra("orderId", PayState.orderId);
        startActivityForResult(intent, requestVerify);
    }

    /**
     * As at the start (MainTabActivity): 0 clears the pending order, -5 keeps it to be verified
     * again at the next start.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or data-less answers, and results for other requests, change nothing and leave
        // the 1005 answer in place.
        if (requestCode != requestVerify || resultCode != RESULT_OK || data == null) {
            return;
        }
        // An answer with no code reads as -5 and so takes the else branch.
        if (data.getIntExtra("payPayResultCode", -5) == 0) {
            AppPrefs.setOrderId(null);
            AdState.close();
            ToastUtil.show(R.string.noad_service_paid);
            setResult(1003);
            finish();
        } else {
            // The id kept here comes from PayActivity's answer, not from PayState.
            AppPrefs.setOrderId(data.getStringExtra("orderId"));
            ToastUtil.show(PayResources.string.payFailed);
        }
    }
}
