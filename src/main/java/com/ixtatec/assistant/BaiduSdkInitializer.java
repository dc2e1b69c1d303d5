/*
 * Sets the Baidu app id once per process; after the first call, synchronized on the class, later
 * calls do nothing.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.AdView;

public class BaiduSdkInitializer {
    private static volatile boolean initialized = false;

    public synchronized static void init(Context context, String baiduAppId) {
        if (!initialized) {
            if (TextUtils.isEmpty(baiduAppId)) {
                Logger.debug("BaiduSDK", "init BaiduSDK: BAIDU_APP_ID is null !!!!!!!!!!!!!!");
            } else {
                Logger.debug("BaiduSDK", "init BaiduSDK: BAIDU_APP_ID is " + baiduAppId);
                AdView.setAppSid(context.getApplicationContext(), baiduAppId);
            }
            // Set even when the id is empty, so any later id is ignored.
            initialized = true;
        }
    }
}
