package com.stats.agent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics service that the app's events end in. It sends nothing anywhere:
 * it keeps each event as "id {params}" so that a run or a test can show what was sent.
 */
public class StatsAgent {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(String eventId, Map<String, String> params) {
        events.add(eventId + " " + params);
    }

    public static List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
