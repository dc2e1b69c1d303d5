package com.ixtatec.assistant;

import android.content.Context;

/**
 * The analytics app key and channel from the server's config.
 */
public class AnalyticsConfig {
    public static String appKey;
    public static String channel;

    public static void setAppKey(Context context, String appKey) {
        AnalyticsConfig.appKey = appKey;
    }

    public static void setChannel(Context context, String channel) {
        AnalyticsConfig.channel = channel;
    }
}
