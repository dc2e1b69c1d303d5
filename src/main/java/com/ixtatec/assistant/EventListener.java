/*
 * Callback that receives each ad event name with its string parameter map from AdEventReporter.
 */
package com.ixtatec.assistant;

import java.util.Map;

public interface EventListener {

    void onEvent(String eventName, Map<String, String> eventMap);

}
