/*
 * Process entry point. onCreate stores the singleton, initializes AppPrefs, sends both EventLogger
 * and AdEventReporter events to StatsAgent, records the app start and the first start for
 * AdTriggerManager, and registers a visibility callback with empty handlers. It calls
 * SdkBootstrap.initSdk last. Both static accessors return null until onCreate has run.
 */
package com.ixtatec.assistant.sdk;

import android.app.Application;
import android.content.Context;

import com.ixtatec.assistant.ActivityVisibilityCallback;
import com.ixtatec.assistant.AdEventReporter;
import com.ixtatec.assistant.AdTriggerManager;
import com.ixtatec.assistant.AppPrefs;
import com.ixtatec.assistant.EventListener;
import com.ixtatec.assistant.EventLogListener;
import com.ixtatec.assistant.EventLogger;
import com.ixtatec.assistant.SdkBootstrap;
import com.stats.agent.StatsAgent;

import java.util.Map;

public class BoxApplication extends Application {
    /**
     * Assigned only in onCreate.
     */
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
        // Always 0 in this class; subclasses can override it.
        return 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppPrefs.init(this);
        // Both listeners forward the event name and parameter map to StatsAgent unchanged.
        EventLogger.setLogger(new EventLogListener() {
            @Override
            public void onEvent(String eventId, Map<String, String> params) {
                StatsAgent.onEvent(eventId, params);
            }
        });
        AdEventReporter.setEventSink(new EventListener() {
            @Override
            public void onEvent(String eventName, Map<String, String> eventMap) {
                StatsAgent.onEvent(eventName, eventMap);
            }
        });
        AdTriggerManager.recordAppStart(this);
        AdTriggerManager.recordFirstStart(this);
        registerActivityLifecycleCallbacks(new ActivityVisibilityCallback<Object>() {
            @Override
            public void onBackground(Object data) {
            }

            @Override
            public void onForeground() {
            }
        });
        // Runs after the preferences and the event sinks are in place.
        SdkBootstrap.initSdk(this);
    }
}
