package com.baidu.mobads;

import android.content.Context;

/**
 * Stand-in for the Baidu ad SDK's AdView: only the app id setup the app calls. It keeps the id.
 */
public class AdView {
    private static String appSid;

    public static void setAppSid(Context context, String appSid) {
        AdView.appSid = appSid;
    }
}
