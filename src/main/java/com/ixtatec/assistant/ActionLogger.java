/*
 * Builds string-keyed parameter maps for app actions (ad loading, page display, data requests,
 * game download and start, mod install) and hands each to EventLogger.logEvent under a fixed event
 * name. Every method is static and makes a fresh HashMap per call, so no state is shared between
 * events. Several events reuse the same keys, such as param_current_page and param_task_tag, so a
 * tracker can relate them. The download, install and start-game events share the same three task
 * keys and differ in event name and in the param_task_object_type value, "game" or "mod".
 */
package com.ixtatec.assistant;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Each method fixes an EventLogger event name and its parameter keys, so renaming a key changes
 * what the tracker receives for that event.
 */
public class ActionLogger {

  public static void logBeforeAdLoad(@NonNull int adPageId, @NonNull String currentPage) {
    Map<String, String> params = new HashMap<>();
    // The map holds only strings, so the int id is turned into text by concatenation, e.g. 12
    // becomes "12".
    params.put("param_ad_page_id", "" + adPageId);
    params.put("param_current_page", currentPage);
    EventLogger.logEvent("action_before_ad_load_biz", params);
  }

  public static void logAfterAdLoad(@NonNull int adPageId, @NonNull String currentPage,
      boolean hasAd) {
    Map<String, String> params = new HashMap<>();
    params.put("param_ad_page_id", "" + adPageId);
    params.put("param_current_page", currentPage);
    params.put("param_current_page", currentPage);
    // The boolean is reported as "full" or "empty" rather than as true or false.
    params.put("param_has_ad", hasAd ? "full" : "empty");
    EventLogger.logEvent("action_after_ad_load_biz", params);
  }

  public static void logPageShow(@NonNull String currentPage) {
    Map<String, String> params = new HashMap<>();
    params.put("param_current_page", currentPage);
    EventLogger.logEvent("action_page_show_resume", params);
  }

  public static void logDownloadAction(String actionType, String taskTag) {
    Map<String, String> params = new HashMap<>();
    params.put("param_task_object_type", "game");
    params.put("param_task_action_type", actionType);
    // A null tag is stored as a null value, which HashMap accepts, and the map is passed on with
    // it.
    params.put("param_task_tag", taskTag);
    EventLogger.logEvent("action_download", params);
  }

  public static void logRequestData(@NonNull String currentPage, String taskTag, String requestId) {
    Map<String, String> params = new HashMap<>();
    params.put("param_current_page", currentPage);
    params.put("param_task_tag", taskTag);
    params.put("param_page_request_id", requestId);
    EventLogger.logEvent("action_request_data", params);
  }

  public static void logRequestResult(@NonNull String currentPage, boolean result) {
    Map<String, String> params = new HashMap<>();
    params.put("param_current_page", currentPage);
    // String.valueOf gives "true" or "false", unlike the full/empty wording used for param_has_ad.
    params.put("param_page_request_result", String.valueOf(result));
    EventLogger.logEvent("action_request_result", params);
  }

  /**
   * Same event name and keys as logRequestResult plus param_page_request_id, so the result can be
   * paired with the request logged by logRequestData under the same id.
   */
  public static void logRequestResultWithId(@NonNull String currentPage, boolean result,
      String requestId) {
    Map<String, String> params = new HashMap<>();
    params.put("param_current_page", currentPage);
    params.put("param_page_request_result", String.valueOf(result));
    params.put("param_page_request_id", requestId);
    EventLogger.logEvent("action_request_result", params);
  }

  /**
   * Sends the same event name and the same three keys and values as logDownloadAction.
   */
  public static void logGameDownload(String actionType, String taskTag) {
    Map<String, String> params = new HashMap<>();
    params.put("param_task_object_type", "game");
    params.put("param_task_action_type", actionType);
    params.put("param_task_tag", taskTag);
    EventLogger.logEvent("action_download", params);
  }

  /**
   * Uses the action_install event and tags the object type as "mod" instead of "game".
   */
  public static void logInstallMod(String actionType, String taskTag) {
    Map<String, String> params = new HashMap<>();
    params.put("param_task_object_type", "mod");
    params.put("param_task_action_type", actionType);
    params.put("param_task_tag", taskTag);
    EventLogger.logEvent("action_install", params);
  }

  public static void logStartGame(String actionType, String taskTag) {
    Map<String, String> params = new HashMap<>();
    params.put("param_task_object_type", "game");
    params.put("param_task_action_type", actionType);
    params.put("param_task_tag", taskTag);
    EventLogger.logEvent("action_start_game", params);
  }
}
