package boxserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Orders and their verification. An order is for a commodity of the "pay" section at its price,
 * on one platform (wechat, qq, alipay); it gets an id and the pay info its platform needs, and
 * stays unpaid: verify answers rc 0 only for an order a test marked paid with markPaid.
 */
public class PayRoutes {

    static void register(BoxServer server) {
        server.route("/box/charge/create_order", call -> {
            JsonObject pay = server.data("pay");
            JsonElement commodity = pay.getAsJsonObject("commodities").get(String.valueOf(call.string("commodityId")));
            String platform = String.valueOf(call.string("platform"));
            double amount = call.body.has("amount") ? call.body.get("amount").getAsDouble() : 0;
            if (commodity == null || commodity.getAsJsonObject().get("amount").getAsDouble() != amount
                    || !platform.matches("wechat|qq|alipay")) {
                return BoxServer.reply(1, "bad order", null);
            }
            JsonObject orders = pay.getAsJsonObject("orders");
            String orderId = "order-" + (orders.size() + 1);
            JsonObject order = new JsonObject();
            order.addProperty("platform", platform);
            order.addProperty("amount", amount);
            order.addProperty("outOrderId", call.string("outOrderId"));
            order.addProperty("paid", false);
            orders.add(orderId, order);
            JsonObject data = new JsonObject();
            data.addProperty("orderId", orderId);
            data.add("orderInfo", orderInfo(server.data("config").getAsJsonObject("config"), platform, orderId, amount));
            return BoxServer.ok(data);
        });
        server.route("/box/charge/verify", call -> {
            JsonObject order = server.data("pay").getAsJsonObject("orders").getAsJsonObject(String.valueOf(call.string("orderId")));
            if (order == null) {
                return BoxServer.reply(2, "no such order", null);
            }
            return order.get("paid").getAsBoolean() ? BoxServer.ok(null) : BoxServer.reply(1, "unpaid", null);
        });
    }

    /** What the platform's app needs to pay the order. */
    private static JsonElement orderInfo(JsonObject config, String platform, String orderId, double amount) {
        String nonce = Integer.toHexString((orderId + System.nanoTime()).hashCode());
        String sign = Integer.toHexString((orderId + nonce + amount).hashCode());
        JsonObject info = new JsonObject();
        if (platform.equals("alipay")) {
            return new JsonPrimitive("out_trade_no=" + orderId + "&total_amount=" + String.format("%.2f", amount) + "&sign=" + sign);
        } else if (platform.equals("qq")) {
            info.addProperty("appId", config.get("qqAppId").getAsString());
            info.addProperty("tokenId", "token-" + orderId);
            info.addProperty("pubAcc", "");
            info.addProperty("nonce", nonce);
            info.addProperty("bargainorId", "1900000001");
            info.addProperty("sig", sign);
        } else {
            info.addProperty("appId", config.get("wechatAppId").getAsString());
            info.addProperty("prepayId", "prepay-" + orderId);
            info.addProperty("partnerId", "1900000002");
            info.addProperty("packageValue", "Sign=WXPay");
            info.addProperty("nonceStr", nonce);
            info.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            info.addProperty("sign", sign);
        }
        return info;
    }

    /** A test's own call: the order counts as paid from now on. */
    public static void markPaid(BoxServer server, String orderId) {
        server.data("pay").getAsJsonObject("orders").getAsJsonObject(orderId).addProperty("paid", true);
    }
}
