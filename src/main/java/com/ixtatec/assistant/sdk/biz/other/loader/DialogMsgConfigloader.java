/*
 * Each time the loader starts, it calls the dialog-config endpoint in the background and stores a
 * non-empty reply in AppPrefs.
 */
package com.ixtatec.assistant.sdk.biz.other.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.ixtatec.assistant.ApiClient;
import com.ixtatec.assistant.AppPrefs;

/**
 * Fetches the dialog message config and stores it for AppPrefs.getDialogByPageId.
 */
public class DialogMsgConfigloader extends AsyncTaskLoader<String> {

    public DialogMsgConfigloader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // Starting always reloads; no earlier result is delivered in its place.
        forceLoad();
    }

    @Override
    public String loadInBackground() {
        String result = ApiClient.request("/box/app/get_dialog_config", null);
        // An empty or null reply leaves the config stored earlier untouched, though it is still
        // returned.
        if (!TextUtils.isEmpty(result)) {
            AppPrefs.setAppDialogMessageJson(result);
        }
        return result;
    }
}
