/*
 * Turns a server charge response into a PayOrder and starts the payment with the matching Alipay,
 * QQ or WeChat helper. handlePayResponse parses the JSON, stores the platform order id in
 * PayState, copies the channel-specific orderInfo fields and calls dispatchPay. A non-zero rc, or
 * any exception thrown while parsing or dispatching, is reported to PayObserveManager as -2. Later
 * outcomes are reported by the helpers themselves.
 */
package com.ixtatec.assistant;

import android.app.Activity;
import android.text.TextUtils;

import com.melvabex.ggpay.bean.PayOrder;
import com.melvabex.ggpay.domesticpay.PayObserveManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * 针对多个 provider 的调整
 */
public class PayDispatcher {

    /**
     * 根据支付方式的不同，发起不同对接的支付
     *
     * @param activity
     * @param payOrder
     */
    private static void dispatchPay(Activity activity, PayOrder payOrder) {
        // handlePayResponse sets payType to one of these three strings; any other value starts no
        // payment.
        switch (payOrder.payType) {
            case "wechat":
                WechatPayer.payWithWechat(activity, payOrder);
                break;
            case "qq":
                QqPayer.payWithQq(activity, payOrder);
                break;
            case "alipay":
                AlipayPayer.pay(activity, payOrder);
                break;
        }
    }

    /**
     * 处理扣费返回的数据，接下来的支付都要用到
     * <p></p>
     * <br/>数据格式：
     * <br/>{
     * <br/>data: {
     * <br/>    orderId:平台订单id
     * <br/>    orderInfo: 支付渠道的具体信息
     * <br/>}
     *
     * @param activity
     * @param payChannel
     * @param resultJson
     * @param extMap     额外信息
     */
    public static void handlePayResponse(Activity activity,
                                         String payChannel, String resultJson, Map extMap) {

        try {
            //服务端返回的支付信息
            JSONObject resultObj = new JSONObject(resultJson);
            // optInt yields 0 when rc is missing or not numeric, so a response without a usable rc
            // takes the success branch.
            int resultFlag = resultObj.optInt("rc");
            JSONObject dataObj = resultObj.optJSONObject("data");

            if (resultFlag == 0) {//支付信息获取成功
                // Cleared first, so a response without a usable orderId leaves no order id from an
                // earlier payment.
                PayState.setOrderId(null);
                //存储orderId，查询支付结果使用
                if (dataObj != null) {
                    String orderId = dataObj.optString("orderId");
                    if (!TextUtils.isEmpty(orderId)) {
                        Logger.debug("<OrderId> %s ", orderId);
                        PayState.setOrderId(orderId);
                    }
                }
                //支付订单
                PayOrder payOrder = new PayOrder();
                // Alipay's orderInfo is a plain string passed to the SDK unchanged; a missing data
                // object throws here and is reported as -2.
                if (TextUtils.equals("alipay", payChannel)) {
                    //支付宝 具体信息，串
                    payOrder.orderInfo = dataObj.optString("orderInfo");
                    payOrder.payType = "alipay";
                } else if (TextUtils.equals("qq", payChannel)) {
                    //qq返回的具体信息，JSONObject
                    JSONObject orderInfoObj = dataObj.optJSONObject("orderInfo");
                    // A missing data or orderInfo object throws here, and getString below throws
                    // when appId is absent; in either case the catch reports -2.
                    payOrder.appId = orderInfoObj.optString("appId");//qq appid
                    // QqPayer builds its own serial number and timestamp from the clock, so these
                    // two values are not the ones sent.
                    payOrder.serialNumber = String.valueOf(System.currentTimeMillis());
                    // The callback scheme is the fixed prefix followed by the app id; for example,
                    // appId 123 gives qwallet123.
                    payOrder.callbackScheme = "qwallet" + orderInfoObj.getString("appId");
                    payOrder.tokenId = orderInfoObj.optString("tokenId");//令牌id
                    payOrder.pubAcc = orderInfoObj.optString("pubAcc");
                    payOrder.pubAccHint = "";
                    payOrder.nonce = orderInfoObj.optString("nonce");//随机数
                    payOrder.bargainorId = orderInfoObj.optString("bargainorId");//商户id
                    payOrder.sig = orderInfoObj.optString("sig");
                    payOrder.sigType = "HMAC-SHA1";
                    payOrder.timeStamp = String.valueOf(System.currentTimeMillis() / 1000); //时间戳 10位，精确到秒
                    payOrder.payType = "qq";

                } else if (TextUtils.equals("wechat", payChannel)) {
                    // WeChat fields, including the timestamp, are copied as strings and passed on
                    // to PayReq unchanged.
                    JSONObject orderInfoObj = dataObj.optJSONObject("orderInfo");
                    payOrder.appId = orderInfoObj.optString("appId");
                    payOrder.prepayId = orderInfoObj.optString("prepayId");
                    payOrder.partnerId = orderInfoObj.optString("partnerId");
                    payOrder.packageValue = orderInfoObj.optString("packageValue");
                    payOrder.nonceStr = orderInfoObj.optString("nonceStr");
                    payOrder.timeStamp = orderInfoObj.optString("timestamp");
                    payOrder.sign = orderInfoObj.optString("sign");
                    payOrder.payType = "wechat";

                }
                dispatchPay(activity, payOrder);
            } else {//支付信息获取失败
                //发送回调
                PayObserveManager.getInstance().notifyPayResult(-2);
            }

        } catch (Exception e) {
            // Catches everything above, including exceptions from the QQ and WeChat helpers, which
            // dispatchPay calls synchronously, and reports them as -2.
            PayObserveManager.getInstance().notifyPayResult(-2);
        }


    }


}
