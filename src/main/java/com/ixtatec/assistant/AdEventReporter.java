/*
 * Builds flat string-to-string parameter maps for ad lifecycle events and hands them to one static
 * EventListener. The events cover policy loads, per-network load results, batch loads, shows,
 * impressions, clicks, dismissals and exits. Each report method fills a fresh HashMap, often
 * through putAdFields, putPlacementId or putLoadError, then calls addChannel and then sendEvent.
 * sendEvent logs and forwards only when setEventSink has installed a listener, so events reported
 * before that, or after the sink is set to null, are dropped. Network codes are 1 and 2
 * throughout: source or format 1 uses bd-prefixed keys and events, and 2 uses gdt-prefixed ones.
 */
package com.ixtatec.assistant;

import android.text.TextUtils;

import com.melvabex.fusionads.formats.FormatAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class AdEventReporter {

    /**
     * Shared destination for every event; while it is null, sendEvent discards events without
     * logging them.
     */
    private static EventListener eventSink;

    public static void reportPolicyLoaded(int policyId, int errorCode) {
        Map<String, String> params = new HashMap<>();
        params.put("policy_id", String.valueOf(policyId));
        params.put("policy_load_result", String.valueOf(errorCode));
        addChannel(params);
        sendEvent("event_policy_loaded", params);
    }

    /**
     * Routes a load failure by network code: 1 goes to the bd report, 2 to the gdt report, and any
     * other value reports nothing.
     */
    public static void reportLoadEvent(int source, int error, String errorReason, int page, long timeConsumed, String placementId) {
        if (source == 1) {
            reportBdLoadFailure(error, errorReason, page, timeConsumed, placementId, source);
        } else if (source == 2) {
            reportGdtLoadFailure(error, errorReason, page, timeConsumed, placementId, source);
        }
    }

    /**
     * Failure counterpart of reportAdLoadBatch: both use the same event name, and the result key
     * ("false" here, "true" there) tells them apart.
     */
    public static void reportLoadFailure(int policyId, long consumedTime, int page, String errorMsg) {
        Map<String, String> params = new HashMap<>();
        params.put("exception", errorMsg);
        params.put("loadTime", String.valueOf(consumedTime));
        params.put("pageId", String.valueOf(page));
        params.put("policyId", String.valueOf(policyId));
        params.put("result", String.valueOf(false));
        addChannel(params);
        sendEvent(AdEventNames.eventAdLoad, params);
    }

    /**
     * placementId goes under gdtPlacementId; putLoadError then adds the shared failure keys, none
     * of which collide with it.
     */
    public static void reportGdtLoadFailure(int error, String errorMsg, int page, long timeConsumed, String placementId, int source) {
        Map<String, String> params = new HashMap<>();
        params.put("gdtPlacementId", placementId);
        putLoadError(params, error, errorMsg, page, timeConsumed, source);
        addChannel(params);
        sendEvent(AdEventNames.eventGdtLoadResult, params);
    }

    /**
     * Dispatches on getFormat the same way reportLoadEvent dispatches on source; formats other
     * than 1 and 2 produce no event. formatAd must be non-null.
     */
    public static void reportAdLoad(long consumedTime, FormatAd formatAd) {
        switch (formatAd.getFormat()) {
            case 1:
                reportBdLoadSuccess(consumedTime, formatAd);
                break;
            case 2:
                reportGdtLoadSuccess(consumedTime, formatAd);
                break;
            default:
                break;
        }
    }

    public static void setEventSink(EventListener eventSink) {
        AdEventReporter.eventSink = eventSink;
    }

    /**
     * A null ad is ignored. The pageId put here is rewritten by putAdFields with the same
     * getSource value.
     */
    public static void reportAdDismiss(FormatAd ad) {
        if (ad != null) {
            Map<String, String> params = new HashMap<>();
            params.put("pageId", String.valueOf(ad.getSource()));
            putAdFields(params, ad);
            putPlacementId(params, ad);
            addChannel(params);
            sendEvent(AdEventNames.eventCancelAdClick, params);
        }
    }

    /**
     * ad must be non-null, since putAdFields and putPlacementId dereference it. The type key
     * carries getRank.
     */
    public static void reportAdClick(FormatAd ad, long time) {
        Map<String, String> params = new HashMap<>();
        params.put("clicktime", String.valueOf(time));
        params.put("type", String.valueOf(ad.getRank()));
        putAdFields(params, ad);
        putPlacementId(params, ad);
        addChannel(params);
        sendEvent(AdEventNames.eventAdClick, params);
    }

    /**
     * Logs the name followed by the map's toString before forwarding, so the log shows exactly
     * what the listener receives; the map object itself is passed on.
     */
    public static void sendEvent(String eventName, Map<String, String> params) {
        if (eventSink != null) {
            Logger.info("log_event", eventName + params.toString());
            eventSink.onEvent(eventName, params);
        }
    }

    /**
     * Sends one success event for a whole batch. Each ad attribute becomes a JSON array string
     * with one entry per ad in list order, so index i in every array describes the same ad. For
     * example, two ads with formats 1 and 2 give adSource "[1,2]". An empty list yields "[]" for
     * each array.
     */
    public static void reportAdLoadBatch(List<FormatAd> adList, int policyId, int page, long timeConsumed) {
        Map<String, String> params = new HashMap<>();
        //consumed时间
        params.put("loadTime", String.valueOf(timeConsumed));
        //第几页
        params.put("pageId", String.valueOf(page));
        //策略id
        params.put("policyId", String.valueOf(policyId));

        JSONArray adTypeList = new JSONArray();
        JSONArray adSourceList = new JSONArray();
        JSONArray adTitleList = new JSONArray();
        JSONArray adPlacementIdList = new JSONArray();
        JSONArray priority = new JSONArray();
        JSONArray vadsize = new JSONArray();

        // A getter that throws stops the remaining puts for that ad only; the stack trace is
        // printed and the loop moves on, so arrays filled after the throwing getter lack that ad's
        // entry.
        for (FormatAd ad : adList) {
            try {
                adTypeList.put(ad.getAdType());
                adSourceList.put(ad.getFormat());
                adTitleList.put(ad.getTitle());
                adPlacementIdList.put(ad.getExtra());
                priority.put(ad.getPriority());
                vadsize.put(ad.getVadSize());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("adType", adTypeList.toString());
        params.put("adSource", adSourceList.toString());
        params.put("adTitle", adTitleList.toString());
        params.put("placementId", adPlacementIdList.toString());
        params.put("result", String.valueOf(true));
        params.put("priority", priority.toString());
        params.put("vadsize", vadsize.toString());
        addChannel(params);
        sendEvent(AdEventNames.eventAdLoad, params);
    }

    /**
     * Every report method calls this just before sendEvent, so each event carries the channel key.
     */
    public static void addChannel(Map<String, String> params) {
        params.put("channel", AdManager.getChannel());
    }

    /**
     * Common failure keys; result is always the string "false", and a null errorMsg is stored as a
     * null value.
     */
    private static void putLoadError(Map<String, String> params, int error, String errorMsg, int page, long timeConsumed, int source) {
        params.put("adSource", String.valueOf(source));
        params.put("errorCode", String.valueOf(error));
        params.put("pageId", String.valueOf(page));
        params.put("loadTime", String.valueOf(timeConsumed));
        params.put("result", String.valueOf(false));
        params.put("errorMessage", errorMsg);
    }

    /**
     * The placement id comes from getExtra and is stored under bdPlacementId for format 1 or
     * gdtPlacementId for format 2; other formats add nothing. An empty extra only triggers a debug
     * log.
     */
    public static void putPlacementId(Map<String, String> params, FormatAd formatAd) {
        if (formatAd != null && TextUtils.isEmpty(formatAd.getExtra())) {
            Logger.debug("tracker", "!!!!!!!!!!!!!!!!!!! placmentId is none");
        }

        if (formatAd.getFormat() == 1) {
            params.put("bdPlacementId", formatAd.getExtra());
        } else if (formatAd.getFormat() == 2) {
            params.put("gdtPlacementId", formatAd.getExtra());
        }
    }

    /**
     * Records an exit page type under actionExitAdLoad, with no ad fields attached.
     */
    public static void reportPageType(int page, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("pageId", String.valueOf(page));
        addChannel(params);
        sendEvent(AdEventNames.actionExitAdLoad, params);
    }

    public static void reportBdLoadFailure(int error, String errorMsg, int page, long consumedTime, String placementId, int source) {
        Map<String, String> params = new HashMap<>();
        params.put("bdPlacementId", placementId);
        putLoadError(params, error, errorMsg, page, consumedTime, source);
        addChannel(params);
        sendEvent(AdEventNames.eventBdLoadResult, params);
    }

    /**
     * Writes gdtPlacementId straight from getExtra without checking the format, unlike
     * putPlacementId.
     */
    public static void reportGdtLoadSuccess(long consumedTime, FormatAd formatAd) {
        Map<String, String> params = new HashMap<>();
        params.put("gdtPlacementId", formatAd.getExtra());
        params.put("result", String.valueOf(true));
        params.put("loadTime", String.valueOf(consumedTime));
        putAdFields(params, formatAd);
        addChannel(params);
        sendEvent(AdEventNames.eventGdtLoadResult, params);
    }

    /**
     * Null ads are ignored. Uses a literal event name rather than an AdEventNames constant, and
     * adds no placement id.
     */
    public static void reportAdShow(FormatAd formatAd) {
        if (formatAd != null) {
            Map<String, String> params = new HashMap<>();
            params.put("pageId", String.valueOf(formatAd.getSource()));
            putAdFields(params, formatAd);
            addChannel(params);
            sendEvent("event_show_access", params);
        }
    }

    /**
     * reportAdImpressionType sends these same fields plus a type key, under a different event
     * name.
     */
    public static void reportAdImpression(FormatAd formatAd, long time) {
        Map<String, String> params = new HashMap<>();
        params.put("impressiontime", String.valueOf(time));
        putAdFields(params, formatAd);
        putPlacementId(params, formatAd);
        addChannel(params);
        sendEvent(AdEventNames.eventAdShowForBiz, params);
    }

    /**
     * Core ad description shared by most events. pkgName is filled from getPlacementId, while the
     * network-specific placement keys elsewhere come from getExtra; pageId comes from getSource.
     */
    private static void putAdFields(Map<String, String> params, FormatAd formatAd) {
        params.put("pageId", String.valueOf(formatAd.getSource()));
        params.put("adTitle", formatAd.getTitle());
        params.put("adType", String.valueOf(formatAd.getAdType()));
        params.put("adSource", String.valueOf(formatAd.getFormat()));
        params.put("priority", String.valueOf(formatAd.getPriority()));
        params.put("vadsize", String.valueOf(formatAd.getVadSize()));
        params.put("pkgName", formatAd.getPlacementId());
    }

    /**
     * Format 1 twin of reportGdtLoadSuccess, reached only through reportAdLoad.
     */
    private static void reportBdLoadSuccess(long consumedTime, FormatAd formatAd) {
        Map<String, String> params = new HashMap<>();
        params.put("result", String.valueOf(true));
        params.put("loadTime", String.valueOf(consumedTime));
        params.put("bdPlacementId", formatAd.getExtra());
        putAdFields(params, formatAd);
        addChannel(params);
        sendEvent(AdEventNames.eventBdLoadResult, params);
    }

    /**
     * Sends the ad fields under the exit-app action; null ads are ignored and no placement id is
     * added.
     */
    public static void reportAdAction(FormatAd formatAd) {
        if (formatAd != null) {
            HashMap<String, String> params =  new HashMap<>();
            putAdFields(params, formatAd);
            addChannel(params);
            sendEvent(AdEventNames.actionExitApp, params);
        }
    }

    /**
     * Same as reportAdImpression plus a type key from getRank, sent as eventAdShow.
     */
    public static void reportAdImpressionType(FormatAd formatAd, long time) {
        Map<String, String> params = new HashMap<>();
        params.put("impressiontime", String.valueOf(time));
        params.put("type", String.valueOf(formatAd.getRank()));
        putAdFields(params, formatAd);
        putPlacementId(params, formatAd);
        addChannel(params);
        sendEvent(AdEventNames.eventAdShow, params);
    }
}
