/*
 * Records two launch statistics in the app's default shared preferences: a running start count,
 * and the time of the first start, which later calls never overwrite.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.preference.PreferenceManager;

public class AppStartStats {

    /**
     * 1000*60*60*24 is computed in int as 86,400,000, well inside int range, then widened to long.
     */
    public static long oneDayMillis=1000*60*60*24;

    /**
     * Reads the count and writes it back plus one, so the first call stores 1.
     */
    public static void incrementStartCount(Context context) {
        int startCount = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("app_start", 0);


        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("app_start", ++startCount)
                .apply();
    }


    public static void recordFirstStartTime(Context context) {

        long startTime = System.currentTimeMillis();

        // getFirstStartTime returns 0 when the key is missing, which is how the first call is
        // recognised.
        if (getFirstStartTime(context) == 0) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putLong("app_first_start", startTime)
                    .apply();
        }
    }

    private static long getFirstStartTime(Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("app_first_start", 0);
    }
}
