package com.ixtatec.assistant;

import android.content.Context;
import android.content.Intent;

/**
 * Passes the badge count of an app in the sandbox on to the device's launcher, through the
 * launchers' common badge broadcast.
 */
public class BadgeManager {
    private static final BadgeManager instance = new BadgeManager();

    public static BadgeManager getInstance() {
        return instance;
    }

    /**
     * A badge without a package is dropped; without a class it goes to the app's launcher
     * activity.
     */
    public void updateBadge(Context context, String packageName, String className, int count) {
        if (context == null || packageName == null) {
            return;
        }
        if (className == null) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
            className = launch == null ? null : launch.getComponent().getClassName();
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", packageName);
        intent.putExtra("badge_count_class_name", className);
        context.sendBroadcast(intent);
    }
}
