package com.ixtatec.assistant.sdk.biz.video.bean;

/**
 * Reply of /box/video/like; the like loader does not read it.
 */
public class ThumbUpBean {
}
