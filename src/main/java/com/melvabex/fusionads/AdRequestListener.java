/*
 * Receives the outcome of an ad request: either an AdException or the loaded ads.
 */
package com.melvabex.fusionads;

import com.melvabex.fusionads.formats.FormatAd;

import java.util.List;

public interface AdRequestListener {
    void onFailed(AdException e);

    void onLoaded(List<FormatAd> ads);
}
