package com.ixtatec.assistant.sdk;

import android.app.Application;
import android.content.Context;

import com.ixtatec.assistant.AppPrefs;
import com.ixtatec.assistant.EventListener2;
import com.ixtatec.assistant.EventLogger;
import com.ixtatec.assistant.SdkBootstrap;
import com.stats.agent.StatsAgent;

import java.util.Map;

public class BoxApplication extends Application {
    private static BoxApplication instance;

    public static BoxApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * The sandbox user the game is installed and started under.
     */
    public int getUserId() {
        return 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppPrefs.init(this);
        EventLogger.setLogger(new EventListener2() {
            @Override
            public void onEvent(String eventId, Map<String, String> params) {
                StatsAgent.onEvent(eventId, params);
            }
        });
        SdkBootstrap.initSdk(this);
    }
}
