package com.ixtatec.assistant;

import android.util.Log;

import java.util.Map;

public class EventLogger {
  private static EventListener2 logger = null;

  public static void logEvent(String eventId, Map<String, String> params) {
    // The logger field starts null, so events are dropped silently until one is set.
    if(logger != null) {
      Log.d("log_event", eventId + params.toString());
      logger.onEvent(eventId, params);
    }
  }
}
