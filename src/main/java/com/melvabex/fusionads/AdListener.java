package com.melvabex.fusionads;

import com.melvabex.fusionads.formats.FormatAd;

/**
 * Told when an ad it was added to is first shown and first clicked.
 */
public interface AdListener {
    void onAdShow(FormatAd ad);

    void onAdClick(FormatAd ad);
}
