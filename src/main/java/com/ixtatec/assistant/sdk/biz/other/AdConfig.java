package com.ixtatec.assistant.sdk.biz.other;

/**
 * The ad switch the lists read: a page's ads are hidden while AdState has them closed.
 */
public class AdConfig {

    public static boolean shouldHideAd(int page) {
        return AdState.isClosed(page);
    }
}
