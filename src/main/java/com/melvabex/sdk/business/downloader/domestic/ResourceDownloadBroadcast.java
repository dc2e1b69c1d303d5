package com.melvabex.sdk.business.downloader.domestic;

/**
 * The local broadcast sent when a resource download (type 1) has finished; extra "resourceId".
 */
public class ResourceDownloadBroadcast {
    public static final String ACTION = "com.ixtatec.assistant.action.RESOURCE_DOWNLOADED";
}
