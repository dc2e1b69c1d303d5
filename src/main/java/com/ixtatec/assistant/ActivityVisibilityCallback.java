/*
 * Turns per-activity start and stop callbacks into app-wide foreground and background events,
 * using the inherited activityCount at zero as the switch, and stores the exit time on each move
 * to the background.
 */
package com.ixtatec.assistant;

import android.app.Activity;

public abstract class ActivityVisibilityCallback<T> extends ActivityLifecycleAdapter {
    public static int foregroundState;

    private T pendingData;

    public abstract void onBackground(T data);

    public abstract void onForeground();


    @Override
    public void onActivityStarted(Activity activity) {
        if (activityCount == 0) {
            foregroundState = 0;
            onForeground();
        }
        super.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        // Checked after the parent's handler runs, while onActivityStarted checks before calling
        // it.
        if (activityCount == 0) {
            foregroundState = 1;
            AdTriggerManager.recordExitTime(activity.getBaseContext());
            onBackground(pendingData);
        }
    }

}
