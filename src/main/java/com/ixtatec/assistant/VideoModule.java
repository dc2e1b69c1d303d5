package com.ixtatec.assistant;

import android.content.Context;

/**
 * Entry of the video module (players and the video-page resolver, VideoPageResolver). Its
 * parts keep no per-process state that needs setting up: the resolver reads pages through
 * ApiClient.
 */
public class VideoModule {

    public static void init(Context appContext) {
    }
}
