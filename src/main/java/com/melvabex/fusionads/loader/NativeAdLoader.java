/*
 * Builds the page-level native loader: a BaseAdLoader whose buildRequest maps each placement's
 * source number to a provider client and a cache key. Its result hooks send batch success or
 * failure reports tagged with the policy id and page id. loadAds simply forwards, blocking the way
 * BaseAdLoader does.
 */
package com.melvabex.fusionads.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.ixtatec.assistant.AdEventReporter;
import com.ixtatec.assistant.AdPage;
import com.ixtatec.assistant.AdPolicyManager;
import com.ixtatec.assistant.BaiduAdLoader;
import com.ixtatec.assistant.GdtAdLoader;
import com.ixtatec.assistant.Logger;
import com.melvabex.fusionads.AdException;
import com.melvabex.fusionads.AdLoadListener;
import com.melvabex.fusionads.formats.FormatAd;

import java.util.List;

import org.json.JSONArray;

public class NativeAdLoader {
    private static final String tag = NativeAdLoader.class.getSimpleName();
    private BaseAdLoader loader;

    public NativeAdLoader(Context context, AdPage adPage, AdLoadListener listener) {
        Logger.debug(tag, "--------NativeAdLoader begin: VPage id " + adPage.getPageId());
        // This value becomes policyId in BaseAdLoader and is used only in reports.
        loader = new BaseAdLoader(context, AdPolicyManager.getInstance(context).getPolicyId(), adPage, listener) {
            @Override
            protected void onLoaded(List<FormatAd> adList, long loadTime) {
                // Time is measured from the load start taken in BaseAdLoader.loadAds, so it
                // includes the whole wait.
                long time = SystemClock.elapsedRealtime() - loadTime;
                Logger.info("AdLoader", "--------logLoadResult:" + time + " result:" + adList.size());
                AdEventReporter.reportAdLoadBatch(adList, policyId, adPage.getPageId(), time);
            }

            @Override
            protected void onFailed(List<AdException> exceptions, long loadTime) {
                //report errors
                JSONArray array = new JSONArray();
                // At most four messages are sent, since the loop breaks once the array reaches
                // length 4; null exceptions add nothing but still reach the check.
                for (AdException e : exceptions) {
                    if (e != null) {
                        array.put(e.getMessage());
                    }
                    if (array.length() > 3) {
                        break;
                    }
                }
                long time = SystemClock.elapsedRealtime() - loadTime;
                Logger.info("AdLoader", "--------logLoadExceptions:" + time);
                AdEventReporter.reportLoadFailure(policyId, time, adPage.getPageId(), array.toString());
            }

            @Override
            protected AdRequest buildRequest(AdPage policy, AdPage.AdPlacement placement) {
                Bundle extras = new Bundle();
                // The cache TTL is looked up per source and passed on as minutes, which
                // FormatAd.Builder.setTtlMinutes converts once the ad loads.
                AdRequest request = new AdRequest(context, placement.getAdSource(),
                        placement.getAdGetDelay(), placement.getAdWaitDelay(),
                        AdPolicyManager.getInstance(context).getCacheTtlValue(placement.getAdSource()));
                // These keys are read back from the Bundle given to the success callback in
                // BaseAdLoader.
                extras.putInt("key_priority", placement.getPriority());
                extras.putInt("key_vadsize", placement.getVadSize());
                // Only sources 1 and 2 get a provider; any other source returns null, and loadAds
                // leaves that placement out.
                switch (placement.getAdSource()) {
                    case 1: {
                        extras.putString("key_baidu_unit", placement.getPlacementId());
                        request.provider = new BaiduAdLoader(context, AdPolicyManager.getInstance(context).getBaiduAid());
                        // The key is placement id, then listener type, then source; e.g. id "u7",
                        // type 3, source 1 gives "u731".
                        request.cacheKey = AdCache.buildKey(listener.getType(), placement.getPlacementId(), placement.getAdSource());
                        break;
                    }
                    case 2: {
                        extras.putString("key_gdt_unit", placement.getPlacementId());
                        request.provider = new GdtAdLoader(context, AdPolicyManager.getInstance(context).getGdtAid());
                        request.cacheKey = AdCache.buildKey(listener.getType(), placement.getPlacementId(), placement.getAdSource());
                        break;
                    }
                    default: {
                        return null;
                    }
                }
                // Set after construction but before the request is posted, so the callbacks and
                // logs see the unit id.
                request.unitId = placement.getPlacementId();
                request.extras = extras;
                return request;
            }
        };
    }

    public List<FormatAd> loadAds(int exceptedCount) throws AdException {
        return loader.loadAds(exceptedCount);
    }
}
