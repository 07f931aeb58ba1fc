package com.aldelin.mobilelibrary.http;

import android.os.Handler;
import android.os.Looper;

import com.aldelin.mobilelibrary.api.APIExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 一个文件的下载: 先写入同目录的 .tmp 文件, 完成后改名; 暂停后再次startDownload时用Range续传.
 * 通过APIExecutor的OkHttpClient请求. onCompleteInThread在下载线程调用, 其余回调都在主线程.
 */
public class FileDownloadTask {

    public enum FileFrom {
        /**
         * 本次从网络下载
         */
        NETWORK,
        /**
         * 文件此前已下载过
         */
        CACHE
    }

    public interface DownloadListener {
        void onStart(String fileUrl);

        void onUpdateProgress(long downloadedSize, long totalSize, int percent);

        void onPause(String fileUrl, long downloadedSize, long totalSize);

        void onComplete(File file, FileFrom from);

        void onCompleteInThread(File file, FileFrom from) throws Throwable;

        void onError(DownloadError error);
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String url;
    private final File saveFile;
    private final File tempFile;
    private final DownloadListener listener;

    private boolean running;
    private volatile boolean stopped;
    private volatile Call call;
    private long downloadedSize;
    private long totalSize = -1;

    FileDownloadTask(String url, String saveDirPath, DownloadListener listener) {
        this.url = url;
        String name = url.substring(url.lastIndexOf('/') + 1);
        this.saveFile = new File(saveDirPath, name);
        this.tempFile = new File(saveDirPath, name + ".tmp");
        this.listener = listener;
    }

    /**
     * 开始下载, 或在暂停/出错后继续
     */
    public synchronized void startDownload() {
        stopped = false;
        if (!running) {
            running = true;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        download();
                    } finally {
                        synchronized (FileDownloadTask.this) {
                            running = false;
                        }
                    }
                }
            });
        }
    }

    /**
     * 停止下载, 已下载的部分保留以便继续; 之后会收到onPause
     */
    public void stopDownload() {
        stopped = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    private void download() {
        try {
            if (saveFile.isFile()) {
                complete(FileFrom.CACHE);
                return;
            }
            postStart();
            File dir = saveFile.getParentFile();
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("Can not create " + dir);
            }
            downloadedSize = tempFile.isFile() ? tempFile.length() : 0;
            Request.Builder builder = new Request.Builder().url(url);
            if (downloadedSize > 0) {
                builder.header("Range", "bytes=" + downloadedSize + "-");
            }
            call = APIExecutor.getClient().newCall(builder.build());
            Response response = call.execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("Server error status code:" + response.code());
                }
                // 服务器不支持续传时(200)从头写
                boolean append = response.code() == 206;
                if (!append) {
                    downloadedSize = 0;
                }
                ResponseBody body = response.body();
                totalSize = body.contentLength() < 0 ? -1 : downloadedSize + body.contentLength();
                writeBody(body.byteStream(), append);
            } finally {
                response.close();
            }
            if (stopped) {
                postPause();
                return;
            }
            if (!tempFile.renameTo(saveFile)) {
                throw new IOException("Can not rename " + tempFile + " to " + saveFile);
            }
            complete(FileFrom.NETWORK);
        } catch (Throwable t) {
            if (stopped) {
                postPause();
            } else {
                postError(new DownloadError("Download failed: " + url, t));
            }
        }
    }

    private void writeBody(InputStream in, boolean append) throws IOException {
        OutputStream out = new FileOutputStream(tempFile, append);
        try {
            byte[] buffer = new byte[8192];
            int lastPercent = -1;
            int n;
            while (!stopped && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                downloadedSize += n;
                int percent = totalSize > 0 ? (int) (downloadedSize * 100 / totalSize) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    postProgress(downloadedSize, totalSize, percent);
                }
            }
        } finally {
            out.close();
        }
    }

    private void complete(final FileFrom from) throws Throwable {
        listener.onCompleteInThread(saveFile, from);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(saveFile, from);
            }
        });
    }

    private void postStart() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(url);
            }
        });
    }

    private void postProgress(final long downloaded, final long total, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateProgress(downloaded, total, percent);
            }
        });
    }

    private void postPause() {
        final long downloaded = downloadedSize;
        final long total = totalSize;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPause(url, downloaded, total);
            }
        });
    }

    private void postError(final DownloadError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
