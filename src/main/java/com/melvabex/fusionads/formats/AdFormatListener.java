/*
 * Hook called when an ad of a registered format is released.
 */
package com.melvabex.fusionads.formats;

public interface AdFormatListener {
    void onRelease(FormatAd ad);
}
