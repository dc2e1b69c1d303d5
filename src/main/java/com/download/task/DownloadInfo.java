/*
 * Holds one download's request fields, fixed at construction, and its changing progress: total
 * size, bytes done and status, plus a database id set later. A new record starts queued with 0
 * bytes done.
 */
package com.download.task;

/**
 * One download: what to fetch, where to, and how far it got. A task is keyed by its resource id.
 * Status: 1 queued, 2 started, 3 reading, 4 paused, 5 done, 7 failed.
 */
public class DownloadInfo {
    /**
     * 0 until setId is called.
     */
    private long id;
    private String key;
    private int type;
    private int priority;
    private String name;
    private String url;
    private String filePath;
    private String extra;
    /**
     * -1 means the size is not known yet; DownloadButton shows 0% for any total that isn't
     * positive.
     */
    private long totalSize = -1;
    private long downloadedSize;
    private int status = 1;

    /**
     * No checks: null or empty strings are stored as given.
     */
    public DownloadInfo(String key, int type, int priority, String name, String url, String filePath, String extra) {
        this.key = key;
        this.type = type;
        this.priority = priority;
        this.name = name;
        this.url = url;
        this.filePath = filePath;
        this.extra = extra;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    /**
     * Same value as getKey.
     */
    public String getResourceId() {
        return key;
    }

    public int getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getExtra() {
        return extra;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
