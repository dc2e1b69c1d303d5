/*
 * Fetches the resource tab list off the main thread. The load starts as soon as the loader is
 * built, sends the request body to the given path through ApiClient, and parses the reply into a
 * ResourceTab.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.ixtatec.assistant.sdk.biz.resource.bean.ResourceTab;

import org.json.JSONObject;

public class ResourceTabLoader extends AsyncTaskLoader {

    private String requestParams;
    private String requestUrl;

    public ResourceTabLoader(Context context, String url) {
        super(context);
        this.requestUrl = url;
        forceLoad();
    }

    public ResourceTab loadTab() {
        ResourceTab tab = null;

        try {
            JSONObject defaultParams = new JSONObject();
            // With no request parameters set, an empty JSON object, "{}", is sent.
            String params = !TextUtils.isEmpty(requestParams)? requestParams : defaultParams.toString();
            String response = ApiClient.request(requestUrl, params);
            tab = JsonParser.fromJson(response, ResourceTab.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null on any failure, which the tab fragment shows as an error.
        return tab;
    }

    @Override
    public Object loadInBackground() {
        return loadTab();
    }
}
