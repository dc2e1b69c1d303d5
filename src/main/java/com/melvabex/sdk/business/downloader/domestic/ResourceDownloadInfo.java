package com.melvabex.sdk.business.downloader.domestic;

/**
 * What a download carries beside its file, as the JSON extra of the task: the resource, its
 * display url, and for an archive the file name and folder it is copied to.
 */
public class ResourceDownloadInfo {
    private String resourceId;
    private int type;
    private String resourceName;
    private String url;
    private String fileName;
    private String resourceDestFolder;
    private long size;

    public ResourceDownloadInfo(String resourceId, int type, String resourceName, String url, String fileName, String resourceDestFolder, long size) {
        this.resourceId = resourceId;
        this.type = type;
        this.resourceName = resourceName;
        this.url = url;
        this.fileName = fileName;
        this.resourceDestFolder = resourceDestFolder;
        this.size = size;
    }

    public String getFileName() {
        return fileName;
    }

    public String getResourceDestFolder() {
        return resourceDestFolder;
    }
}
