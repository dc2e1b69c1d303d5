package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

/**
 * Stand-in for the QQ wallet SDK's factory. The handle it makes asks the device whether QQ
 * (package com.tencent.mobileqq) is installed, which it is not unless someone installed it, and
 * hands a pay request to it by an intent carrying the request's fields. QQ answers by opening
 * the request's callback scheme (qwallet<appId>://pay?retCode=<code>); handleIntent reads that
 * answer, and anything else as no answer (null).
 */
public class OpenApiFactory {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static IOpenApi getInstance(final Context context, final String appId) {
        final Context appContext = context.getApplicationContext();
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                try {
                    appContext.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            public boolean isMobileQQSupportApi(String api) {
                return isMobileQQInstalled();
            }

            @Override
            public boolean execApi(PayApi api) {
                if (!isMobileQQInstalled()) {
                    return false;
                }
                Bundle extras = new Bundle();
                api.toBundle(extras);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(QQ_PACKAGE);
                intent.putExtras(extras);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                Uri data = intent == null ? null : intent.getData();
                String retCode = data == null ? null : data.getQueryParameter("retCode");
                if (retCode == null || !("qwallet" + appId).equals(data.getScheme())) {
                    listener.onOpenResponse(null);
                    return false;
                }
                PayResponse response = new PayResponse();
                response.retCode = Integer.parseInt(retCode);
                listener.onOpenResponse(response);
                return true;
            }
        };
    }
}
