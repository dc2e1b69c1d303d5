/*
 * Process-wide singleton wrapping a preferences store named ad_sdk, which it looks up through
 * PrefsProvider on every call. Typed put methods write one key through an editor and apply it, and
 * typed get methods read with a caller-supplied default. A null context turns puts into no-ops and
 * makes gets return the default.
 */
package com.ixtatec.assistant;

import android.content.Context;

public class AdPreferences {
    private static AdPreferences instance;
    private static String prefsName = "ad_sdk";
    private Context context;

    private AdPreferences(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls create only one instance. The context from the first
     * call is kept for the life of the process, and contexts passed later are ignored.
     */
    public static synchronized AdPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AdPreferences(context);
        }
        return instance;

    }

    /**
     * Each put opens its own editor and applies a single key, so writing several keys means
     * several separate applies.
     */
    public void putInt2(String key, int v) {
        if (context != null) {
            PrefsProvider.getInstance().getPreferences(context, prefsName).edit().putInt(key, v).apply();
        }
    }

    public void putLong2(String key, long v) {
        if (context != null) {
            PrefsProvider.getInstance().getPreferences(context, prefsName).edit().putLong(key, v).apply();
        }
    }

    public void putString2(String key, String v) {
        if (context != null) {
            PrefsProvider.getInstance().getPreferences(context, prefsName).edit().putString(key, v).apply();
        }
    }

    public void putBoolean2(String key, boolean v) {
        if (context != null) {
            PrefsProvider.getInstance().getPreferences(context, prefsName).edit().putBoolean(key, v).apply();
        }
    }

    /**
     * Each get looks the store up again instead of caching it.
     */
    public int getInt2(String key, int def) {
        return context == null ? def : PrefsProvider.getInstance().getPreferences(context, prefsName).getInt(key, def);
    }

    public long getLong2(String key, long def) {
        return context == null ? def : PrefsProvider.getInstance().getPreferences(context, prefsName).getLong(key, def);
    }

    public String getString2(String key, String def) {
        return context == null ? def : PrefsProvider.getInstance().getPreferences(context, prefsName).getString(key, def);
    }

    public boolean getBoolean2(String key, boolean def) {
        return context == null ? def : PrefsProvider.getInstance().getPreferences(context, prefsName).getBoolean(key, def);
    }


}
