/*
 * Entry point for payment: start saves the task tag and originating page from the caller's
 * parameters in static fields, then passes the order response to PayRouter. register and
 * unregister wrap ListenerRegistry, which holds listeners only weakly.
 */
package com.ixtatec.assistant;

import android.content.Context;

import java.util.Map;

public class PayStarter {
  public static String taskTag;
  public static String fromPage;

  /**
   * 拉起支付
   */
  public static void start(Context context, String platForm, String result, Map<String, String> params) {
    // Both fields are reset to empty on every call, so a payment whose parameters lack these keys
    // does not inherit values from the previous one.
    taskTag = "";
    fromPage = "";
    if (params != null) {
      if (params.containsKey("param_task_tag")) {
        // Presence is checked with containsKey, so a key mapped to null sets the field to null.
        taskTag = params.get("param_task_tag");
      }
      if (params.containsKey("param_from_page")) {
        fromPage = params.get("param_from_page");
      }
    }
    PayRouter.onPayResponse(context, platForm, result, params);
  }

  /**
   * 增加回调监听，监听以弱引用保存，监听的对象不能是局部对象
   */
  public static void register(ListenerRegistry.Listener listener) {
    ListenerRegistry.addListener(listener);
  }

  /**
   * 去除回调监听
   */
  public static void unregister(ListenerRegistry.Listener listener) {
    ListenerRegistry.removeListener(listener);
  }
}
