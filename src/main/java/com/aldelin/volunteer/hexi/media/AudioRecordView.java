/*
 * Image button that records a voice clip while it is held. A long press checks the attachment
 * limit and the single-recording flag, then prepares AudioManager with this view's Handler.
 * Recorder messages arrive on that Handler: 0 opens the dialog and starts timing, 9 updates the
 * volume level, and other codes end the recording. Touch events drive a three-state machine in
 * which leaving the view bounds means cancel. Lifting the finger finishes through onRecordStop,
 * which drops short or cancelled clips and otherwise reports the file to the listener.
 */
package com.aldelin.volunteer.hexi.media;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.aldelin.volunteer.hexi.util.ToastUtil;

// 继承ImageView，自定义状态机
public class AudioRecordView extends ImageView {

    private static final int STATE_NORMAL = 1;
    // 录音
    private static final int STATE_RECORDING = 2;
    // 想要取消
    private static final int STATE_WANT_TO_CANCEL = 3;
    /**
     * Delayed message that closes the too-short dialog 800 ms after it is shown.
     */
    private static final int DIALOG_DIMISS = 0x112;
    private static final int RECORD_INTERVAL = 150;
    /**
     * Written only by changeState; onRecordStop reads it to decide whether a finished clip is kept
     * or dropped.
     */
    private int mCurrentState = STATE_NORMAL;
    /**
     * Cleared through setRecordState to block further recordings; the long-press listener checks
     * it.
     */
    boolean bAllowRecord = true;
    /**
     * Set through setbMaxNumber when attachments are full; the long-press listener checks it
     * before bAllowRecord.
     */
    boolean bMaxNumber = false;

    /**
     * Start of the current recording in ms, set by message 0 and zeroed on stop or reset.
     */
    private long mRecordTime;

    private RecordDialog recordDialog = null;
    // 判断是否准备完毕
    private boolean isReady = false;
    // 记录是否录音
    private boolean isRecording = false;

    private onAudioFinishRecorderListener listener;

    /**
     * Uses the looper of the thread that builds the view, so recorder messages are handled on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 开始录音
                case 0:
                    // If the finger was lifted before this message arrived, reset has cleared
                    // isReady, so the file that was just started is deleted and no dialog is
                    // shown.
                    if (isReady) {
                        recordDialog.showRecordDialog();
                        recordDialog.recording();
                        isRecording = true;
                        mRecordTime = System.currentTimeMillis();
                    } else {
                        AudioManager.getInstance().cancel();
                    }
                    break;
                // 音量变化
                case 9:
                    // arg1 carries the volume reading; the dialog is redrawn only when the
                    // computed level changes.
                    int duration = msg.arg1;
                    int newVoiceLevel = refreshVoiceLevel(duration);
                    if (newVoiceLevel != mVoiceLevel) {
                        mVoiceLevel = newVoiceLevel;
                        recordDialog.updateVoiceLevel(newVoiceLevel);
                    }
                    break;
                // 关闭录音弹框
                case DIALOG_DIMISS:
                    recordDialog.dimissDialog();
                    break;
                // 录音被录音器结束
                case 1:
                    // A recorder that ends by itself is handled like a normal finger lift.
                    onRecordStop(true, null);
                    break;
                // 无法打开录音
                case 5:
                    onRecordStop(false, "无法录音！请确保录音权限已打开！");
                    break;
                // 录音过程中出错
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                    onRecordStop(false, "录音失败！");
                    break;
                default:
                    break;
            }
        }
    };



    private long mLastRecordTime = 0;
    /**
     * Last volume reading passed to refreshVoiceLevel.
     */
    int mIntervalMaxVolume = 0;
    /**
     * Counts volume messages; the level is recomputed only on every mVolumeRateRate-th one, which
     * throttles dialog redraws.
     */
    private int mVolumeRateCount = 0;
    private int mVolumeRateRate = 3;
    /**
     * Level currently shown, between 1 and 7, starting at 1.
     */
    private int mVoiceLevel = 1;


    public AudioRecordView(Context context) {
        this(context, null);
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);

        recordDialog = new RecordDialog(getContext());

        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (bMaxNumber) {
                    ToastUtil.toast(getContext(), "很抱歉,附件不能超过5个");
                } else if (!bAllowRecord) {
                    ToastUtil.toast(getContext(), "只能录音一次");
                } else {
                    isReady = true;
                    // 为了录音声音做的初始化
                    AudioManager.getInstance().prepareAudio(mHandler);
                }
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    public void setRecordState(boolean allow) {
        bAllowRecord = allow;
    }

    public boolean isAllowRecord() {
        return bAllowRecord;
    }

    public void setbMaxNumber(boolean bMaxNumber) {
        this.bMaxNumber = bMaxNumber;
    }

    public boolean isbMaxNumber() {
        return bMaxNumber;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            // 手指按下
            case MotionEvent.ACTION_DOWN:
                // Down only sets the state. Recording starts from the long-press listener, and the
                // recording view is not shown yet because isRecording is still false.
                changeState(STATE_RECORDING);
                break;
            // 手指移动
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored until message 0 has set isRecording, so the cancel state is
                // entered only while recording is live.
                if (isRecording) {
                    if (wantToCancel(x, y)) {
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {
                        changeState(STATE_RECORDING);
                    }

                }
                break;
            // 手指抬起
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 没有准备好 直接reset
                if (!(isReady && isRecording)) {
                    reset();
                    return super.onTouchEvent(event);
                }
                onRecordStop(true, null);

                break;
            default:
                break;
        }
        // The event always reaches ImageView, so long-click detection keeps working.
        return super.onTouchEvent(event);
    }

    /**
     * If recording never started, the listener gets time 0, the current path and the error
     * message, and the method returns before reset runs.
     */
    private void onRecordStop(boolean success, String errorMsg) {
        if (!isRecording) {
            if (listener != null) {
                listener.onRecorderFinish(0,
                        AudioManager.getInstance().getRecordFilPath(), errorMsg);
            }
            return;
        }

        // For example, a start at 10000 ms and a stop at 10450 ms gives 450, which is under the
        // 600 ms floor, so the file is deleted and the too-short dialog closes 800 ms later.
        long recordTime = System.currentTimeMillis() - mRecordTime;
        mRecordTime = 0;
        // Branch order matters: failure and too-short checks win over the cancel gesture, and only
        // the RECORDING state keeps the file.
        if (!success) {
            AudioManager.getInstance().cancel();
            recordDialog.dimissDialog();
            if (listener != null) {
                listener.onRecorderFinish(recordTime, AudioManager
                        .getInstance().getRecordFilPath(), errorMsg);
            }
        } else if ((recordTime) < 600) {
            AudioManager.getInstance().cancel();
            recordDialog.tooShort();
            mHandler.sendEmptyMessageDelayed(DIALOG_DIMISS, 800);
        } else if (mCurrentState == STATE_WANT_TO_CANCEL) {
            AudioManager.getInstance().cancel();
            recordDialog.dimissDialog();
        } else if (mCurrentState == STATE_RECORDING) {
            // release stops the recorder but keeps the file, so the listener can still read its
            // path.
            AudioManager.getInstance().release();

            if (listener != null) {
                listener.onRecorderFinish(recordTime, AudioManager
                        .getInstance().getRecordFilPath(), null);
            }
            recordDialog.dimissDialog();
        }

        reset();

    }

    /**
     * 恢复标志
     */
    private void reset() {
        changeState(STATE_NORMAL);
        mRecordTime = 0;
        isReady = false;
        isRecording = false;
    }

    /**
     * Coordinates are relative to the view, so a point such as x = -5 or y = height + 1 counts as
     * a cancel gesture.
     */
    private boolean wantToCancel(int x, int y) {
        if (x < 0 || x > getWidth()) {
            return true;
        }
        if (y < 0 || y > getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Acts only on a real change, so repeated move events do not redraw the dialog; entering
     * NORMAL changes no dialog view.
     */
    private void changeState(int state) {
        if (mCurrentState != state) {
            mCurrentState = state;
            switch (state) {
                case STATE_RECORDING:
                    if (isRecording) {
                        recordDialog.recording();
                    }

                    break;
                case STATE_WANT_TO_CANCEL:
                    recordDialog.wantToCancel();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 录音完成后的回调
     *
     */
    public interface onAudioFinishRecorderListener {
        /**
         * recordTime is in ms and is 0 when recording never started; errorMsg is null when the
         * clip was kept.
         */
        void onRecorderFinish(long recordTime, String filePath, String errorMsg);
    }

    public void setonAudioFinishRecorderListener(
            onAudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the current level except on every third call. On that call, a reading of 25 gives 4,
     * because 25 is below 30 but not below 20.
     */
    private int refreshVoiceLevel(int volume) {
        mIntervalMaxVolume = volume;

        int ret;
        mVolumeRateCount++;

        if (mVolumeRateCount % mVolumeRateRate == 0) {
            mVolumeRateCount = 0;

            if (mIntervalMaxVolume < 2) {
                ret = 1;
            } else if (mIntervalMaxVolume < 10) {
                ret = 2;
            } else if (mIntervalMaxVolume < 20) {
                ret = 3;
            } else if (mIntervalMaxVolume < 30) {
                ret = 4;
            } else if (mIntervalMaxVolume < 40) {
                ret = 5;
            } else if (mIntervalMaxVolume < 50) {
                ret = 6;
            } else {
                ret = 7;
            }
        } else {
            ret = mVoiceLevel;
        }

        return ret;
    }
}
