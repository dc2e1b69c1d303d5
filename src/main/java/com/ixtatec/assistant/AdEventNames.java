/*
 * Defines the string names of ad events (load, show, click, per-network load results, cancelled
 * click) and of exit actions as public static fields, which are not final and so can be reassigned
 * by any caller.
 */
package com.ixtatec.assistant;

/**
 * 广告事件名称常量
 */

public class AdEventNames {

    public static String eventAdLoad = "event_ad_load";
    public static String eventAdShow = "event_ad_show";
    public static String eventAdShowForBiz = "event_ad_show_for_biz";
    public static String eventAdClick = "event_ad_click";
    public static String eventGdtLoadResult = "event_gdt_load_result";
    public static String eventBdLoadResult = "event_bd_load_result";

    public static String eventCancelAdClick = "event_cancel_ad_click";

    public static String actionExitAdShow = "action_exit_ad_show";
    public static String actionExitAdLoad = "action_exit_ad_load";
    public static String actionExitAdClick = "action_exit_ad_click";
    public static String actionExitApp = "action_exit_app";
}
