/*
 * Requests the server-time endpoint and returns the "serverTime" string from the reply's "data"
 * object, unparsed.
 */
package com.ixtatec.assistant.sdk.biz.other.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.ApiClient;
import com.ixtatec.assistant.Logger;

import org.json.JSONObject;

/**
 * Fetches the server's time; null when the server can't be reached.
 */
public class ServerTimeLoader extends AsyncTaskLoader<String> {

    public ServerTimeLoader(Context context) {
        super(context);
        // The load begins as soon as the loader is built, without waiting for onStartLoading.
        forceLoad();
    }

    @Override
    public String loadInBackground() {
        String result = ApiClient.request("/box/app/get_server_time", null);
        try {
            // The rc is not checked. A reply lacking data or serverTime throws, is logged, and
            // also yields null.
            return result == null ? null : new JSONObject(result).getJSONObject("data").getString("serverTime");
        } catch (Exception e) {
            Logger.warn("ServerTimeLoader", "bad reply: " + result);
            return null;
        }
    }
}
