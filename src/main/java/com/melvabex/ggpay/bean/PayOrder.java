package com.melvabex.ggpay.bean;

/**
 * An order ready to pay: the channel ("wechat", "qq", "alipay") and what that channel needs, read
 * from the create-order reply.
 */
public class PayOrder {
    public String payType;
    public String orderInfo;
    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String nonce;
    public String bargainorId;
    public String sig;
    public String sigType;
    public String timeStamp;
    public String prepayId;
    public String partnerId;
    public String packageValue;
    public String nonceStr;
    public String sign;
}
