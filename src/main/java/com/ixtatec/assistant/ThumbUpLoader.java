/*
 * Sends a like for one video on a background thread: the constructor keeps the arguments and
 * starts loading at once, and submitLike posts the id read under the "videoId" key.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.video.bean.ThumbUpBean;

import org.json.JSONObject;

public class ThumbUpLoader extends AsyncTaskLoader<ThumbUpBean> {
    private Bundle args;

    public ThumbUpLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
        forceLoad();
    }

    @Override
    public ThumbUpBean loadInBackground() {
        return submitLike();
    }

    /**
     * Always returns null whatever the server answers; a missing id is sent as 0 and any failure
     * is only printed.
     */
    public ThumbUpBean submitLike() {
        try {
            JSONObject json = new JSONObject();
            json.put("videoId", args.getInt("videoId"));
            com.ixtatec.assistant.ApiClient.request("/box/video/like",
                    json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
