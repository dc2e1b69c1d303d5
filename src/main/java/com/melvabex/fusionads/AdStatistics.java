/*
 * Process-wide singleton that keeps the latest exposure time for each ad page id. getInstance
 * creates it on first use under the class lock, and recordExposure overwrites the page's previous
 * time.
 */
package com.melvabex.fusionads;

import com.ixtatec.assistant.AdManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The last exposure time (wall clock) per ad page.
 */
public class AdStatistics {
    private static AdStatistics instance;
    private final Map<Integer, Long> lastExposure = new HashMap<>();

    public static synchronized AdStatistics getInstance(AdManager manager) {
        if (instance == null) {
            instance = new AdStatistics();
        }
        return instance;
    }

    public synchronized void recordExposure(int pageId, long time) {
        lastExposure.put(pageId, time);
    }
}
