/*
 * A single shared instance that hands out SharedPreferences files by name.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsProvider {
    private static final PrefsProvider instance = new PrefsProvider();

    public static PrefsProvider getInstance() {
        return instance;
    }

    public SharedPreferences getPreferences(Context context, String name) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
