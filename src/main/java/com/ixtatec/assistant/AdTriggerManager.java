/*
 * Keeps app launch counts and timestamps in the default SharedPreferences and decides from them
 * whether an ad page should show. recordAppStart bumps the "app_start" count that
 * shouldShowForPageCount tests, so a page configured for every N starts shows on starts that are
 * multiples of N.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

public class AdTriggerManager {

    public static void recordAppStart(Context context) {
        // A missing key reads as 0, so the first call stores 1.
        int count = PreferenceManager.getDefaultSharedPreferences(context).getInt("app_start", 0);
        count++;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("app_start", count).apply();
    }

    public static boolean shouldShowForPageCount(Context context, int show_times) {
        boolean should_show;
    	Log.i("AdTriggerManager", "app start count:" + getAppStartCount(context) + "，page count：" + show_times);
        // With show_times 3, start counts 3, 6 and 9 show and 4 does not; zero or negative
        // show_times always show.
        if (show_times > 0) {
            Log.i("AdTriggerManager", getAppStartCount(context) + "%" + show_times + "=" + getAppStartCount(context) % show_times);
            should_show = (getAppStartCount(context) % show_times) == 0;
        } else {
            should_show = true;
        }
        return should_show;
    }

    /**
     * A null or disabled page never shows. refresh() runs first, so isEnable and
     * getStartAppCountsOpenAd read current values.
     */
    public static boolean shouldShowForSlot(Context context, AdPage page) {
        boolean should_show;
        if (page != null) {
            page.refresh();
            if (page.isEnable()) {
                should_show = shouldShowForPageCount(context, page.getStartAppCountsOpenAd());
            } else {
                should_show = false;
            }
        } else {
            should_show = false;
        }
        return should_show;
    }

    public static void recordFirstStart(Context context) {
        long currentTime = System.currentTimeMillis();
        long first_start_time = getFirstStartTime(context);
        // Only the first call stores a time, since later calls find a nonzero value.
        if (first_start_time == 0) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("app_first_start", currentTime).apply();
        }
    }

    public static void recordExitTime(Context context) {
        long currentTime = System.currentTimeMillis();
        // Overwritten on every call, so it holds the most recent exit.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("app_exit_time", currentTime).apply();
    }

    private static int getAppStartCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("app_start", 0);
    }

    private static long getFirstStartTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("app_first_start", 0);
    }
}
