package com.qq.e.ads.nativ;

import android.util.Log;
import android.view.View;

/**
 * Stand-in for one GDT native ad: a plain app ad whose title comes from the placement id. It has
 * no images; exposure and click are only logged.
 */
public class NativeADDataRef {
    private final String title;

    NativeADDataRef(String title) {
        this.title = title;
    }

    public boolean isAPP() {
        return true;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return "";
    }

    public String getIconUrl() {
        return "";
    }

    public String getImgUrl() {
        return "";
    }

    public void onExposured(View view) {
        Log.i("GdtAd", "exposure " + title);
    }

    public void onClicked(View view) {
        Log.i("GdtAd", "click " + title);
    }
}
