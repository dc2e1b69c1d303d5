/*
 * Reports one video play on a background thread: the constructor keeps the arguments and starts
 * loading at once, and reportPlay posts the video id taken from them.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class PlayReportLoader extends AsyncTaskLoader<String>{
    private Bundle args;

    public PlayReportLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
        forceLoad();
    }

    @Override
    public String loadInBackground() {
        return reportPlay();
    }

    /**
     * Always returns null; the response is not read. A missing id is sent as 0, and any failure is
     * only printed.
     */
    public String reportPlay() {
        try {
            JSONObject json = new JSONObject();
            json.put("videoId", args.getInt("PARAMS_VIDEO_ID"));
            com.ixtatec.assistant.ApiClient.request("/box/video/play",
                    json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
