package com.download;

/**
 * The download policy that the queue follows.
 */
public class DownloadController {
    private static final DownloadController instance = new DownloadController();
    private boolean downloadOnlyWifi;

    public static DownloadController getInstance() {
        return instance;
    }

    public void setDownloadOnlyWifi(boolean downloadOnlyWifi) {
        this.downloadOnlyWifi = downloadOnlyWifi;
    }
}
