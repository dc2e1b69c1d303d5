/*
 * Sends a feedback message and contact details to the contribute endpoint off the main thread,
 * starting as soon as it is built and delivering the raw reply string as its result.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class ContributeLoader  extends AsyncTaskLoader{

    private String path = "/box/app/contribute";

    private String message;
    private String contacts;

    public ContributeLoader(Context context,Bundle bundle) {
        super(context);
        message = bundle.getString("message");
        contacts = bundle.getString("contacts");
        forceLoad();
    }

    public String submit() {
        JSONObject jsonObject = new JSONObject();
        String json = null;
        try {
            jsonObject.put("message",message);
            jsonObject.put("contacts", contacts);
            json = ApiClient.request(path, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when the request throws, because the exception is only printed.
        return json;

    }

    @Override
    public Object loadInBackground() {
        return submit();
    }
}
