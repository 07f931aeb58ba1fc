/*
 * Manages one MP3 recording at a time through RecMicToMp3. prepareAudio stops any recorder that is
 * still running, names a new timestamped file in a cache directory and starts a fresh recorder on
 * it, passing recorder messages to an optional Handler. release stops the recorder but keeps the
 * file. cancel also deletes the file and clears the path, so getRecordFilPath then returns null
 * until the next prepare. Callers share one instance through getInstance.
 */
package com.aldelin.volunteer.hexi.media;

import android.os.Handler;
import android.text.TextUtils;

import com.aldelin.mobilelibrary.util.StorageUtils;
import com.aldelin.volunteer.hexi.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 封装了RecMicToMp3录音
 */
public class AudioManager {

    private String mDir;
    private String mCurrentFilePath;
    private static AudioManager mAudioManager;
    private boolean isPrepared;
    private RecMicToMp3 mRecMicToMp3;


    /**
     * Resolves the recording folder under the app's disk cache, creates it when absent, and keeps
     * only its absolute path for later calls.
     */
    public AudioManager() {
        File dir = StorageUtils.getDiskCachePath("linkage/temp/recording",
                App.getApplication());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mDir = dir.getAbsolutePath();
    }

    /**
     * Creates the shared instance lazily and locks on the class only while no instance exists yet.
     */
    public static AudioManager getInstance() {
        if (mAudioManager == null) {
            synchronized (AudioManager.class) {
                if (mAudioManager == null) {
                    mAudioManager = new AudioManager();
                }
            }
        }
        return mAudioManager;
    }

    // 准备
    public void prepareAudio() {
        prepareAudio(null);
    }

    // 准备
    public void prepareAudio(Handler handler) {
        try {

            // The folder is checked on every prepare, so recording still works if the cache folder
            // was cleared after construction.
            File dir = new File(mDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Becomes true only after start returns; an exception leaves it false and is only
            // printed, so the caller gets no error back.
            isPrepared = false;
            File file = new File(dir, getTempFileName());
            mCurrentFilePath = file.getAbsolutePath();
            // The earlier recorder is stopped before it is replaced, so it is not left recording
            // into the previous file.
            if (null != mRecMicToMp3) {
                if (mRecMicToMp3.isRecording()) {
                    mRecMicToMp3.stop();
                }
            }
            mRecMicToMp3 = new RecMicToMp3(mCurrentFilePath, 8000);
            if (null != handler) {
                mRecMicToMp3.setHandle(handler);
            }
            mRecMicToMp3.start();
            isPrepared = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // 置为初始状态，可以重新开始录音
        isPrepared = false;
        if (null != mRecMicToMp3) {
            if (mRecMicToMp3.isRecording()) {
                mRecMicToMp3.stop();
            }
        }
    }

    /**
     * 取消录音
     */
    public void cancel() {
        release();

        // The delete result is ignored; clearing the path makes a second cancel do nothing.
        if (!TextUtils.isEmpty(mCurrentFilePath)) {
            File file = new File(mCurrentFilePath);
            file.delete();
            mCurrentFilePath = null;
        }

    }

    /**
     * 返回录音文件完整路径
     */
    public String getRecordFilPath() {
        return mCurrentFilePath;
    }

    /**
     * 生成录音文件名称（由日期 时间组成）
     */
    private String getTempFileName() {
        // Names have one-second resolution, so two recordings prepared within the same second get
        // the same path.
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String date = format.format(new Date());
        return date + ".mp3";
    }

}
