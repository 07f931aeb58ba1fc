/*
 * Full-screen activity that records a video to the path passed in the VIDEOPATH extra and hands
 * that path back. One controller button starts, stops or re-records depending on VideoRecordView's
 * state, and the record listener relabels the button and stores the finished file. Confirm is
 * accepted only after onFinish has delivered a file. It stops any recording in progress and
 * returns RESULT_OK with the absolute path under the same VIDEOPATH key. Cancel stops recording
 * and finishes without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.aldelin.volunteer.hexi.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.media.VideoRecordView;

import java.io.File;

public class VideoRecordActivity extends FullScreenActivity {

	public static final String VIDEOPATH = "videoPath";
	private VideoRecordView recordView;
	private Button videoController;
	private ImageView imv_confirm;
	private ImageView imv_cancle;

	private File mVideoFile;

	int widthPixels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_record_father_layout);
		recordView = (VideoRecordView) findViewById(R.id.recoder);
		// The record view writes to this path. The controller button later chooses between start
		// and re-record by the length of that file.
		recordView.setVideoFile(getIntent().getStringExtra(VIDEOPATH));

		videoController = (Button) findViewById(R.id.videoController);
		imv_confirm = (ImageView) findViewById(R.id.confirm);
		imv_cancle = (ImageView) findViewById(R.id.cancel);
		recordView.setRecordListener(mRecordListenter);
		videoController.setOnClickListener(mClickListener);
		imv_confirm.setOnClickListener(mClickListener);
		imv_cancle.setOnClickListener(mClickListener);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.confirm) {
				// mVideoFile is set only in onFinish, so confirming before any recording has
				// finished shows a prompt instead of returning.
				if (mVideoFile == null || mVideoFile.getAbsolutePath() == null) {
					ToastUtil.toast(VideoRecordActivity.this, "您还没有拍摄视频");
				} else {
					if (recordView.isRecording()) {// 停止录制
						recordView.stopRecord();
					}
					Intent intent = new Intent();
					intent.putExtra(VIDEOPATH, mVideoFile.getAbsolutePath());
					setResult(RESULT_OK, intent);
					finish();
				}
			} else if (id == R.id.cancel) {
				if (recordView.isRecording()) {// 停止录制
					recordView.stopRecord();
				}
				finish();
			} else if (id == R.id.videoController) {
				if (recordView.isRecording()) {// 停止录制
					recordView.stopRecord();
				} else if (recordView.getVideoFile().length() > 0) {// 重录
					recordView.restartRecord();
				} else {
					recordView.startRecord();
				}
			}
		}
	};

	private VideoRecordView.OnRecordListener mRecordListenter = new VideoRecordView.OnRecordListener() {
		@Override
		public void onStart() {
			videoController.setText("按下停止");
		}

		@Override
		public void onFinish(File videoFile) {
			// Keeps the finished file for the confirm button; this callback is the only place
			// mVideoFile is assigned.
			mVideoFile = videoFile;
			videoController.setText("重新拍");
		}

		@Override
		public void onError() {
			// On error the label goes back to the start prompt.
			videoController.setText("按下拍");
		}
	};
}
