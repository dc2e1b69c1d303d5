package com.melvabex.sdk.business.iab.domestic.bean;

import com.melvabex.ggpay.bean.PayOrder;

/**
 * A pay request for one platform ("wechat", "qq", "alipay"): the same fields as PayOrder, read
 * from the create-order reply.
 */
public class PayRequestInfo extends PayOrder {
    public String platform;
}
