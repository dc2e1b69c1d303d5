/*
 * Copies the signed wechat order fields from a PayRequestInfo into a PayReq and sends it through
 * the shared wechat API. If the app lacks API support or is not installed, a toast is shown and -4
 * is reported to PayObserveManager, the same code the QQ launcher uses for an unavailable channel.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.melvabex.ggpay.domesticpay.PayObserveManager;
import com.melvabex.sdk.business.iab.domestic.bean.PayRequestInfo;

public class WechatPayLauncher {
  /**
   * 微信支付
   */
  public static void payWithWechat(Context context, PayRequestInfo ri) {
    PayReq req = new PayReq();
    req.appId = ri.appId;
    req.partnerId = ri.partnerId;
    req.prepayId = ri.prepayId;
    req.packageValue = ri.packageValue;
    req.nonceStr = ri.nonceStr;
    req.timeStamp = String.valueOf(ri.timeStamp);
    req.sign = ri.sign;
    // Both the API support check and the install check must pass before the request is sent.
    boolean apiFound = ThirdPartyApis.wxApi.isWXAppSupportAPI();
    if (apiFound && ThirdPartyApis.wxApi.isWXAppInstalled()) {
      ThirdPartyApis.wxApi.sendReq(req);
    } else {
      Toast.makeText(context, AppResources.StringResources.wechat_pay_not_available, Toast.LENGTH_LONG).show();
      PayObserveManager.getInstance().notifyPayResult(-4);
    }
  }
}
