/*
 * Static map from ad format number to its release hook. register replaces any earlier hook for the
 * same format, and getListener returns null for a format with no hook; both run under the class
 * lock.
 */
package com.melvabex.fusionads.registry;

import com.melvabex.fusionads.formats.AdFormatListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Release hooks per ad format (1 Baidu, 2 GDT).
 */
public class FormatRegistry {
    private static final Map<Integer, AdFormatListener> listeners = new HashMap<>();

    public static synchronized void register(int format, AdFormatListener listener) {
        listeners.put(format, listener);
    }

    public static synchronized AdFormatListener getListener(int format) {
        return listeners.get(format);
    }
}
