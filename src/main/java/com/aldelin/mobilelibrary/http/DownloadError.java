package com.aldelin.mobilelibrary.http;

/**
 * 下载失败的原因
 */
public class DownloadError extends Exception {

    public DownloadError(String message, Throwable cause) {
        super(message, cause);
    }
}
