package com.download;

import android.content.Context;

import com.ixtatec.assistant.AppPrefs;
import com.ixtatec.assistant.NetworkUtils;

/**
 * The download policy that the queue follows.
 */
public class DownloadController {
    private static final DownloadController instance = new DownloadController();
    private boolean downloadOnlyWifi = AppPrefs.isDownloadOnlyWifi();

    public static DownloadController getInstance() {
        return instance;
    }

    public void setDownloadOnlyWifi(boolean downloadOnlyWifi) {
        this.downloadOnlyWifi = downloadOnlyWifi;
    }

    /**
     * With the Wi-Fi-only setting on, no download starts over a mobile network.
     */
    public boolean canDownload(Context context) {
        return !downloadOnlyWifi || !NetworkUtils.isMobileNetwork(context);
    }
}
