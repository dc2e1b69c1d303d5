package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the QQ connect SDK (sign-in and share). Sign-in answers at once with a local
 * account for this device (an openid kept in its own prefs and a fresh access token), without
 * network. Shares are handed to the QQ app by an intent carrying the share's fields.
 */
public class Tencent {
    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("tencent_connect", Context.MODE_PRIVATE);
        String openId = prefs.getString("openid", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("openid", openId).apply();
        }
        try {
            JSONObject response = new JSONObject();
            response.put("ret", 0);
            response.put("openid", openId);
            response.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            response.put("expires_in", 7776000);
            listener.onComplete(response);
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params);
    }

    private void share(Activity activity, Bundle params) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.tencent.mobileqq");
        intent.putExtras(params);
        intent.putExtra("appId", appId);
        activity.startActivity(intent);
    }
}
