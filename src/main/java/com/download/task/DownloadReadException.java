package com.download.task;

/**
 * Reading the download stream failed; the task retries from the progress it reached.
 */
public class DownloadReadException extends Exception {
}
