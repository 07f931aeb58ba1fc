package com.aldelin.mobilelibrary.http;

/**
 * 文件下载入口
 */
public class FileDownloader {

    /**
     * 立即开始下载, 文件保存为 saveDirPath/url的最后一段
     *
     * @return 下载任务, 可暂停(stopDownload)后继续(startDownload)
     */
    public static FileDownloadTask download(String url, String saveDirPath, FileDownloadTask.DownloadListener l) {
        FileDownloadTask task = new FileDownloadTask(url, saveDirPath, l);
        task.startDownload();
        return task;
    }
}
