package com.ixtatec.assistant.sdk.biz.other.incentive;

/**
 * Keeps the server's time, as the server gave it, for the incentive tasks.
 */
public class IncentiveHelper {
    private static String serverTime;

    public static void setServerTime(String serverTime) {
        IncentiveHelper.serverTime = serverTime;
    }
}
