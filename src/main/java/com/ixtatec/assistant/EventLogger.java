/*
 * Forwards named events with string parameter maps to a single static listener set through
 * setLogger. Until a listener is set, or after it is set to null, events are dropped and not even
 * written to the debug log. Page start and end events share one helper that fills the page and
 * extra keys.
 */
package com.ixtatec.assistant;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EventLogger {
  private static EventLogListener logger = null;

  public static void setLogger(EventLogListener logger) {
    EventLogger.logger = logger;
  }

  public static void logEvent(String eventId, Map<String, String> params) {
    if(logger != null) {
      // The debug line joins the event id directly with the map's toString text.
      Log.d("log_event", eventId + params);
      logger.onEvent(eventId, params);
    }
  }

  public static void onPageStart(String page, String extra) {
    logPage("page_start", page, extra);
  }

  public static void onPageEnd(String page, String extra) {
    logPage("page_end", page, extra);
  }

  private static void logPage(String eventId, String page, String extra) {
    Map<String, String> params = new HashMap<>();
    params.put("page", page);
    params.put("extra", extra);
    logEvent(eventId, params);
  }
}
