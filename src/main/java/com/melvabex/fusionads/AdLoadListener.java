package com.melvabex.fusionads;

import com.ixtatec.assistant.AdPage;
import com.melvabex.fusionads.formats.FormatAd;

import java.util.List;

/**
 * One ad load: the caller's callbacks and the handle it keeps. The loader reads the page id and
 * the page policy from it; after cancel() or destroy() no callback follows.
 */
public class AdLoadListener {
    private int type;
    private AdPage policy;
    private volatile boolean canceled;

    public void onError(AdException e) {
    }

    /**
     * Called on the main thread with the loaded ads; by default it hands them to onAdsLoaded.
     */
    public void onAdLoaded(List<FormatAd> ads) {
        onAdsLoaded(ads);
    }

    public void onAdsLoaded(List<FormatAd> ads) {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public AdPage getPolicy() {
        return policy;
    }

    public void setPolicy(AdPage policy) {
        this.policy = policy;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
    }

    public void destroy() {
        cancel();
    }
}
