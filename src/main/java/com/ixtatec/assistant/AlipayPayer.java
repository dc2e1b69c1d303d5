/*
 * Starts an Alipay payment on a new background thread and reports the outcome to
 * PayObserveManager: 0 when the SDK result status is 9000, -1 for anything else.
 */
package com.ixtatec.assistant;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.melvabex.ggpay.bean.PayOrder;
import com.melvabex.ggpay.domesticpay.PayObserveManager;

import java.util.Map;

/**
 * 支付宝
 */
public class AlipayPayer {

    /**
     * Returns immediately; the result arrives later through PayObserveManager, from the worker
     * thread.
     */
    public static void pay(final Activity activity, final PayOrder payOrder) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payOrder.orderInfo, true);

                int status;
                try {
                    // A missing or non-numeric resultStatus throws NumberFormatException; that
                    // becomes status 0 and so reports -1.
                    status = Integer.valueOf(result.get("resultStatus"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    status = 0;
                }
                String memo = result.get("memo");
                if (status == 9000)
                    PayObserveManager.getInstance().notifyPayResult(0);
                else
                    PayObserveManager.getInstance().notifyPayResult(-1);
            }
        };
        Thread thread = new Thread(payRunnable);
        thread.start();
    }

}
