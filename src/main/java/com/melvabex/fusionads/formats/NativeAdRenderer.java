/*
 * Inflates a layout chosen from the ad's source number, wraps it in a VNativeCommAdView bound to
 * the ad, and makes that view the only child of the caller's container.
 */
package com.melvabex.fusionads.formats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melvabex.fusionads.ResourceIds;

public class NativeAdRenderer {

    /**
     * The inflated layout is passed in as the view's parent, and the ad is bound right after
     * construction.
     */
    private VNativeCommAdView createView(Context context, FormatAd nativeAd, ViewGroup parent) {
        VNativeCommAdView view = new VNativeCommAdView(context, parent);
        view.setNativeAd(nativeAd);


        return view;
    }

    public VNativeCommAdView inflateAdView(Context context, ViewGroup parent, FormatAd ad) {
        // Any missing argument yields null and leaves parent untouched.
        if (context == null || parent == null || ad == null) {
            return null;
        }
        // the layout is picked by the ad source
        final int source = ad.getSource();
        // Sources not matched below, such as 2, keep this default style.
        int layoutId = ResourceIds.LayoutIds.layoutStyle1;
        if (source == 1) {
            layoutId = ResourceIds.LayoutIds.layoutStyle1;
        } else if (source == 7) {
            layoutId = ResourceIds.LayoutIds.layoutStyle7;
        } else if (source == 3) {
            layoutId = ResourceIds.LayoutIds.layoutStyle3;
        } else if (source == 17
                || source == 11
                || source == 5
                || source == 16
                || source == 19
                || source == 23
                || source == 21
                || source == 22
                || source == 24) {
            layoutId = ResourceIds.LayoutIds.layoutStyleLarge;
        } else if (source == 6
                || source == 18
                || source == 10
                || source == 14) {
            layoutId = ResourceIds.LayoutIds.layoutStyleSmall;
        }

        // Inflated with no root, so the layout is not attached here and its root drops any layout
        // parameters from XML.
        ViewGroup adContainerView = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        VNativeCommAdView adView = createView(context, ad, adContainerView);
        // Existing children are removed first so the container holds only this ad, filling it in
        // both directions.
        parent.removeAllViews();
        parent.addView(adView, params);
        return adView;
    }
}
