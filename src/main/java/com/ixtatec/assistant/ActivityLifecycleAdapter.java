/*
 * Keeps a running count of activities between onActivityStarted and onActivityStopped for
 * subclasses; every other callback does nothing.
 */
package com.ixtatec.assistant;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Empty lifecycle callbacks that count the started activities.
 */
public class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {
    /**
     * Zero once each started activity has stopped: two starts and one stop leave 1.
     */
    protected int activityCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
