/*
 * Turns a create-order response string into a PayRequestInfo and launches payment on the named
 * platform. onPayResponse reads rc and data; only when rc is 0 does it fill the fields for
 * "alipay", "qq" or "wechat", notify ListenerRegistry start listeners, hand off to
 * launchByPlatform and log an action_pay event. A parse failure, or a missing data or orderInfo
 * object, throws and is caught, and -2 is reported through PayObserveManager. A nonzero rc leads
 * to no call at all.
 */
package com.ixtatec.assistant;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.melvabex.ggpay.domesticpay.PayObserveManager;
import com.melvabex.sdk.business.iab.domestic.bean.PayRequestInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayRouter {
  private static void launchByPlatform(Context context, PayRequestInfo ri) {
    // A platform name that matched no branch in onPayResponse leaves ri.platform null, and
    // switching on a null string throws NullPointerException, which onPayResponse catches and
    // reports as -2 after the start listeners have already run.
    switch (ri.platform) {
      case "alipay":
        // The alipay route first installs or updates the plugin in the sandbox for the current
        // user, then starts it with the raw order string.
        PluginInstaller.install((Application) context.getApplicationContext(), BoxApplication.getInstance().getUserId());
        PluginInstaller.launchPayPlugin(context, ri.orderInfo, "alipay");
        break;
      case "wechat":
        WechatPayLauncher.payWithWechat(context, ri);
        break;
      case "qq":
        QqPayLauncher.payWithQq(context, ri);
        break;
    }
  }

  public static void onPayResponse(Context context, String platform, String s, Map params) {
    try {
      JSONObject jsonObject = new JSONObject(s);
      // optInt yields 0 when rc is absent, so a response without rc takes the success path.
      int rc = jsonObject.optInt("rc");
      JSONObject data = jsonObject.optJSONObject("data");

      if (rc == 0) {
        PayRequestInfo ri = new PayRequestInfo();
        if (TextUtils.equals("alipay", platform)) {
          String orderStr = data.optString("orderInfo");
          ri.orderInfo = orderStr;
          ri.platform = "alipay";
        } else if (TextUtils.equals("qq", platform)) {
          JSONObject orderInfo = data.optJSONObject("orderInfo");
          ri.appId = orderInfo.optString("appId");
          // Serial number and timestamp come from the local clock, e.g. 12345678 ms gives
          // timeStamp "12345" seconds.
          ri.serialNumber = String.valueOf(System.currentTimeMillis());
          // getString, unlike optString, throws when appId is missing, which ends in the -2
          // report.
          ri.callbackScheme = "qwallet" + orderInfo.getString("appId");
          ri.tokenId = orderInfo.optString("tokenId");
          ri.pubAcc = orderInfo.optString("pubAcc");
          ri.pubAccHint = "";
          ri.nonce = orderInfo.optString("nonce");
          ri.bargainorId = orderInfo.optString("bargainorId");
          ri.sig = orderInfo.optString("sig");
          ri.sigType = "HMAC-SHA1";
          ri.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
          ri.platform = "qq";
        } else if (TextUtils.equals("wechat", platform)) {
          JSONObject orderInfo = data.optJSONObject("orderInfo");
          ri.appId = orderInfo.optString("appId");
          ri.prepayId = orderInfo.optString("prepayId");
          ri.partnerId = orderInfo.optString("partnerId");
          ri.packageValue = orderInfo.optString("packageValue");
          ri.nonceStr = orderInfo.optString("nonceStr");
          // The wechat timestamp is taken from the server's timestamp key, not from the clock.
          ri.timeStamp = orderInfo.optString("timestamp");
          ri.sign = orderInfo.optString("sign");
          ri.platform = "wechat";
        }

        Bundle bundle = new Bundle();
        bundle.putString("param_pay_platform", ri.platform);
        // Start listeners are notified before the platform app is launched.
        ListenerRegistry.dispatchStart(bundle);
        launchByPlatform(context, ri);

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("param_task_action_type", "pay_start");
        paramMap.put("param_pay_platform", ri.platform);
        if (params != null) {
          // Caller parameters go in last, so a caller key with the same name replaces
          // param_task_action_type or param_pay_platform.
          paramMap.putAll(params);
        }

        EventLogger.logEvent("action_pay", paramMap);
      }
    } catch (Exception e) {
      e.printStackTrace();
      PayObserveManager.getInstance().notifyPayResult(-2);
    }
  }
}
