/*
 * Process-wide static payment state: the WeChat and QQ app ids recorded by the pay helpers before
 * each request, the platform order id stored by PayDispatcher, and a channel string. Fields are
 * public and unsynchronized, so each write replaces the value for every reader.
 */
package com.ixtatec.assistant;

import android.os.Environment;

import java.io.File;

public class PayState {

    public static String wechatAppId = "";
    public static String qqAppId = "";
    /**
     * null means there is no current order; PayDispatcher clears it at the start of each
     * successful response.
     */
    public static String orderId = null;
    public static String channel = "";

    public static String getStorageDir(boolean external){
        return external
                ? new File(Environment.getExternalStorageDirectory(), "").exists()
                ? "" : ""
                : new File(Environment.getExternalStorageDirectory(), "").exists()
                ? "" : "";
    }


    public static void setWechatAppId(String wechatAppId) {
        PayState.wechatAppId = wechatAppId;
    }

    public static void setQqAppId(String qqAppId) {
        PayState.qqAppId = qqAppId;
    }

    public static void setChannel(String channel) {
        PayState.channel = channel;
    }

    public static void setOrderId(String orderId) {
        PayState.orderId = orderId;
    }
}
