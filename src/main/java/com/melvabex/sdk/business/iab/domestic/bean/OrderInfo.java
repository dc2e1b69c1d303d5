package com.melvabex.sdk.business.iab.domestic.bean;

/**
 * What an order is for: amount, text, the caller's own order id, the commodity and the pay
 * platform ("wechat", "qq", "alipay").
 */
public class OrderInfo {
    private final double amount;
    private final String body;
    private final String detail;
    private final String out_order_id;
    private final String productId;
    private final String platform;

    public OrderInfo(double amount, String body, String detail, String outOrderId, String productId, String platform) {
        this.amount = amount;
        this.body = body;
        this.detail = detail;
        this.out_order_id = outOrderId;
        this.productId = productId;
        this.platform = platform;
    }

    public double getAmount() {
        return amount;
    }

    public String getBody() {
        return body;
    }

    public String getDetail() {
        return detail;
    }

    public String getOut_order_id() {
        return out_order_id;
    }

    public String getProductId() {
        return productId;
    }

    public String getPlatform() {
        return platform;
    }
}
