/*
 * Callback that receives each event id together with its string parameter map.
 */
package com.ixtatec.assistant;

import java.util.Map;

public interface EventLogListener {
  void onEvent(String eventId, Map<String, String> params);
}
