/*
 * Receives either the failure of a native ad load or its ads.
 */
package com.melvabex.fusionads;

import com.melvabex.fusionads.formats.FormatAd;

import java.util.List;

public interface NativeAdCallback {
    void onAdFailed(AdException e);

    void onAdLoaded(List<FormatAd> ads);
}
