/*
 * Loads one page of the video list on a background thread, starting as soon as it is constructed.
 * The request path comes from args, so the same loader serves the first page and each next-page
 * URL.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.video.bean.VideoListBean;

public class VideoListLoader extends AsyncTaskLoader<VideoListBean> {
    private Bundle args;

    public VideoListLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
        forceLoad();
    }

    @Override
    public VideoListBean loadInBackground() {
        return fetchVideoList();
    }

    /**
     * Sends no body; any request or parse failure is printed and returns null, which handleResult
     * treats like a failed response.
     */
    public VideoListBean fetchVideoList() {
        VideoListBean videoListBean = null;
        try {
            String s = com.ixtatec.assistant.ApiClient.request(args.getString("PARAMS_VIDEO_API_KEY"), null);
            videoListBean = JsonParser.fromJson(s, VideoListBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoListBean;
    }
}
