package com.ixtatec.assistant.sdk.biz.other;

import com.ixtatec.assistant.AdPreferences;
import com.ixtatec.assistant.sdk.BoxApplication;

/**
 * Whether a page's ads are off. They are, on every page, once the no-ad service was bought and
 * its payment verified (close()); nothing turns them on again.
 */
public class AdState {
    private static final String KEY_NO_AD_SERVICE = "noAdService";

    public static boolean isClosed(int page) {
        return AdPreferences.getInstance(BoxApplication.getAppContext()).getBoolean2(KEY_NO_AD_SERVICE, false);
    }

    public static void close() {
        AdPreferences.getInstance(BoxApplication.getAppContext()).putBoolean2(KEY_NO_AD_SERVICE, true);
    }
}
