/*
 * Turns download lifecycle steps into ActionLogger.logGameDownload events: download_start,
 * download_pause, download_resume, download_read_error, download_complete or download_fail_<code>.
 * Each event carries the task key, and a failure also writes its message to the warning log.
 */
package com.ixtatec.assistant;

import com.download.task.DownloadInfo;

/**
 * Download analytics: each step of a task as an "action_download" event tagged with its key.
 */
public class DownloadReporter {

    public static void reportStart(DownloadInfo info) {
        ActionLogger.logGameDownload("download_start", info.getKey());
    }

    public static void reportPause(DownloadInfo info) {
        ActionLogger.logGameDownload("download_pause", info.getKey());
    }

    public static void reportResume(DownloadInfo info) {
        ActionLogger.logGameDownload("download_resume", info.getKey());
    }

    public static void reportReadError(DownloadInfo info) {
        ActionLogger.logGameDownload("download_read_error", info.getKey());
    }

    public static void reportComplete(DownloadInfo info) {
        ActionLogger.logGameDownload("download_complete", info.getKey());
    }

    public static void reportFail(DownloadInfo info, int errorCode, String message) {
        Logger.warn("DownloadReporter", info.getKey() + " failed " + errorCode + ": " + message);
        // The code becomes part of the event name, so code 404 is reported as download_fail_404;
        // the message goes only to the log.
        ActionLogger.logGameDownload("download_fail_" + errorCode, info.getKey());
    }
}
