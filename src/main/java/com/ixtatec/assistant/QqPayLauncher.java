/*
 * Builds a QQ PayApi request from a PayRequestInfo and executes it through the shared QQ open API,
 * after recording the app id in PayState. When the parameters fail checkParams or QQ is not
 * installed, a toast is shown and -4 is reported to PayObserveManager.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.melvabex.ggpay.domesticpay.PayObserveManager;
import com.melvabex.sdk.business.iab.domestic.bean.PayRequestInfo;

public class QqPayLauncher {
  public static void payWithQq(Context context, PayRequestInfo ri) {
    // QQPayCallbackActivity answers for this app id.
    PayState.setQqAppId(ri.appId);
    // When QQ does not report support for "pay", only -4 is reported, with no toast.
    if (ThirdPartyApis.qqOpenApi.isMobileQQSupportApi("pay")) {
      PayApi api = new PayApi();
      api.appId = ri.appId;
      // Serial number and timestamp are generated here, so the values PayRouter put into the
      // request info are not used.
      api.serialNumber = String.valueOf(System.currentTimeMillis());
      api.callbackScheme = ri.callbackScheme;
      api.tokenId = ri.tokenId;
      api.pubAcc = ri.pubAcc;
      api.pubAccHint = "";
      api.nonce = ri.nonce;
      api.timeStamp = System.currentTimeMillis() / 1000;
      api.bargainorId = ri.bargainorId;
      api.sig = ri.sig;
      api.sigType = "HMAC-SHA1";

      // checkParams runs before the install check, so the toast covers both invalid parameters and
      // a missing app.
      boolean ret = api.checkParams();

      if (ret && ThirdPartyApis.qqOpenApi.isMobileQQInstalled()) {
        ThirdPartyApis.qqOpenApi.execApi(api);
      } else {
        Toast.makeText(context, AppResources.StringResources.qq_pay_not_available, Toast.LENGTH_LONG)
            .show();
        PayObserveManager.getInstance().notifyPayResult(-4);
      }
    } else {
      PayObserveManager.getInstance().notifyPayResult(-4);
    }
  }
}
