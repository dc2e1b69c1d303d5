/*
 * Starts a QQ wallet payment from a PayOrder through the QQ open API. It records the app id in
 * PayState, then sends a PayApi request only when QQ supports the pay API, the request passes
 * checkParams and QQ is installed. In every other case it reports -4 to PayObserveManager.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.melvabex.ggpay.bean.PayOrder;
import com.melvabex.ggpay.domesticpay.PayObserveManager;

/**
 * QQ 支付
 */
public class QqPayer {

    public static void payWithQq(Context context, final PayOrder payOrder) {

        final IOpenApi qqApi = OpenApiFactory.getInstance(context, payOrder.appId);

        // Stored before any check, so PayState holds this app id even when the payment never
        // starts.
        PayState.setQqAppId(payOrder.appId);
        boolean flag = qqApi.isMobileQQSupportApi("pay");
        if(flag) {
            PayApi api = new PayApi();
            api.appId = payOrder.appId;
            // The serial number and timestamp are regenerated here from the current clock, the
            // timestamp in seconds.
            api.serialNumber = String.valueOf(System.currentTimeMillis());
            api.callbackScheme = payOrder.callbackScheme;
            api.tokenId = payOrder.tokenId;
            api.pubAcc = payOrder.pubAcc;
            api.pubAccHint = "";
            api.nonce = payOrder.nonce;
            api.timeStamp = System.currentTimeMillis() / 1000L;
            api.bargainorId = payOrder.bargainorId;
            api.sig = payOrder.sig;
            api.sigType = "HMAC-SHA1";

            boolean paramsOk = api.checkParams();

            final boolean payable = paramsOk && qqApi.isMobileQQInstalled();

            if (payable) {
                qqApi.execApi(api);
            } else {
                // This branch shows a toast before reporting -4; the unsupported-API branch below
                // reports -4 without one.
                Toast.makeText(context, AppResources.StringResources.qq_pay_not_available, Toast.LENGTH_LONG).show();
                PayObserveManager.getInstance().notifyPayResult(-4);
            }
        } else {
            PayObserveManager.getInstance().notifyPayResult(-4);
        }
    }
}
