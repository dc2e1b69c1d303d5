/*
 * Creates a charge order on a background thread by copying fields of the given OrderInfo into a
 * JSON body, posting it through ApiClient.request to the create_order path and returning the
 * response string as the loader result. The constructor starts the load immediately. Any failure,
 * including a null platform that makes toString throw, is printed and gives null.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.melvabex.sdk.business.iab.domestic.bean.OrderInfo;

import org.json.JSONObject;

public class OrderLoader extends AsyncTaskLoader {

  private OrderInfo orderInfo;

  public OrderLoader(Context context, OrderInfo orderInfo) {
    super(context);
    this.orderInfo = orderInfo;
    forceLoad();
  }

  public String createOrder() {
    String ret = null;

    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("amount", orderInfo.getAmount());
      jsonObject.put("body", orderInfo.getBody());
      jsonObject.put("detail", orderInfo.getDetail());
      jsonObject.put("outOrderId", orderInfo.getOut_order_id());
      jsonObject.put("platform", orderInfo.getPlatform().toString());
      jsonObject.put("commodityId", orderInfo.getProductId() );
      jsonObject.put("chargeType", 1);
      ret = ApiClient.request("/box/charge/create_order", jsonObject.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }

  @Override public Object loadInBackground() {
    return createOrder();
  }
}
