/*
 * Builds a WeChat PayReq from a PayOrder and records the app id in PayState. It then registers
 * that app id with a fresh API object and sends the request when WeChat is installed and supports
 * the API; otherwise it shows a toast and reports -4 to PayObserveManager. The outcome of a sent
 * request is not reported here.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.melvabex.ggpay.bean.PayOrder;
import com.melvabex.ggpay.domesticpay.PayObserveManager;

/**
 * 微信支付
 */
public class WechatPayer {

    public static void payWithWechat(Context context, final PayOrder payOrder) {
        PayReq req = new PayReq();
        req.appId = payOrder.appId;
        req.partnerId = payOrder.partnerId;
        req.prepayId = payOrder.prepayId;
        req.packageValue = payOrder.packageValue;
        req.nonceStr = payOrder.nonceStr;
        // timeStamp already arrives as a string from PayDispatcher, so valueOf leaves its text
        // unchanged.
        req.timeStamp = String.valueOf(payOrder.timeStamp);
        req.sign = payOrder.sign;

        PayState.setWechatAppId(req.appId);

        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        msgApi.unregisterApp();
        msgApi.registerApp(req.appId);
        boolean payable = msgApi.isWXAppSupportAPI() && msgApi.isWXAppInstalled();

        if (payable) {
            msgApi.sendReq(req);
        } else {
            Toast.makeText(context, AppResources.StringResources.wechat_pay_not_available, Toast.LENGTH_LONG).show();
            PayObserveManager.getInstance().notifyPayResult(-4);
        }

    }
}
