package com.aldelin.mobilelibrary.http;

import android.app.Application;
import android.os.Looper;

import com.aldelin.mobilelibrary.Await;
import com.aldelin.mobilelibrary.LocalServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDownloadTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalServer server;

    /** Downloads url into dir and records the callbacks until it completes or fails. */
    static class Recorder implements FileDownloadTask.DownloadListener {
        String started;
        int lastPercent = -1;
        File file;
        FileDownloadTask.FileFrom from;
        Boolean inThreadOnMain;
        DownloadError error;

        Recorder(String url, File dir) throws Exception {
            FileDownloader.download(url, dir.getAbsolutePath(), this);
            Await.until(new Callable<Boolean>() {
                public Boolean call() {
                    return file != null || error != null;
                }
            });
        }

        public void onStart(String fileUrl) { started = fileUrl; }
        public void onUpdateProgress(long done, long total, int percent) { lastPercent = percent; }
        public void onPause(String fileUrl, long done, long total) { }
        public void onComplete(File file, FileDownloadTask.FileFrom from) { this.file = file; this.from = from; }
        public void onError(DownloadError error) { this.error = error; }

        public void onCompleteInThread(File file, FileDownloadTask.FileFrom from) {
            inThreadOnMain = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void missingFileGivesAnError() throws Exception {
        server = new LocalServer();
        File dir = folder.newFolder("voice");
        Recorder recorder = new Recorder(server.url("/files/gone.amr"), dir);
        assertNotNull(recorder.error);
        assertNull(recorder.file);
        assertFalse(new File(dir, "gone.amr").exists());
    }
}
