package com.baidu.mobad.feeds;

import android.util.Log;
import android.view.View;

/**
 * Stand-in for one Baidu native ad: a plain app ad whose title comes from the placement id. It
 * has no images; impression and click are only logged.
 */
public class NativeResponse {
    private final String title;
    private final String packageName;

    NativeResponse(String title, String packageName) {
        this.title = title;
        this.packageName = packageName;
    }

    /** Title. */
    public String a() {
        return title;
    }

    /** Description. */
    public String b() {
        return "";
    }

    /** Icon URL. */
    public String c() {
        return "";
    }

    /** Image URL. */
    public String d() {
        return "";
    }

    /** Body text. */
    public String e() {
        return "";
    }

    /** Package of the advertised app; empty for a content ad. */
    public String h() {
        return packageName;
    }

    /** Records the impression. */
    public void a(View view) {
        Log.i("BaiduAd", "impression " + title);
    }

    /** Handles the click. */
    public void b(View view) {
        Log.i("BaiduAd", "click " + title);
    }
}
