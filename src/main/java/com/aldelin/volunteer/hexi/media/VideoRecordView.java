/*
 * Provides a compound view that previews the camera, records video with MediaRecorder to a file
 * the caller sets, and plays it back on a second surface. The camera opens when the preview
 * surface is created and is released when that surface is destroyed or after stopRecord.
 * startRecord goes through prepareVideoRecorder, which unlocks the camera and configures the
 * recorder; stopRecord finalizes the file and shows the play button, and playVideo plays the file
 * back. setVideoFile must be called before startRecord, or preparation fails and the listener gets
 * onError. The isRecording flag guards start and stop.
 */
package com.aldelin.volunteer.hexi.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldelin.volunteer.hexi.R;

import java.io.File;
import java.io.IOException;

public class VideoRecordView extends LinearLayout {
	private SurfaceView recordSurfaceView, playSurfaceView;
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private Chronometer ch;
	private FrameLayout container;
	private MediaRecorder mMediaRecorder;
	private MediaPlayer mediaPlayer;
	private File videoFile;
	private Context mContext;
	private boolean isRecording = false;
	private ImageView playVideo;
	private OnRecordListener recordListener;

	public VideoRecordView(Context context) {
		this(context, null);
	}

	public VideoRecordView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	@SuppressLint("NewApi")
	public VideoRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflating with this view as the root attaches the layout's children directly, so
		// findViewById works on them right away.
		inflater.inflate(R.layout.video_record_child_layout, this);
		setSurfaceViewDimension();
		recordSurfaceView = (SurfaceView) findViewById(R.id.recordSurfaceView);
		playSurfaceView = (SurfaceView) findViewById(R.id.playView);
		ch = (Chronometer) findViewById(R.id.chronometer);
		playVideo = (ImageView) findViewById(R.id.playVideo);
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = recordSurfaceView.getHolder();
		// deprecated setting
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mHolder.addCallback(new MyCallBack());
		playVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playVideo();
			}
		});
		recordSurfaceView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches while the camera is not open are ignored.
				if (mCamera != null) {
					// A null callback asks for focus without any notice of the result; returning
					// true consumes the touch.
					mCamera.autoFocus(null);
				}
				return true;
			}
		});
	}

	private void setSurfaceViewDimension() {
		container = (FrameLayout) findViewById(R.id.container);
		// 获取屏幕的宽
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// 设置FrameLayout显示的比例为4:3
		LinearLayout.LayoutParams params = (LayoutParams) container
				.getLayoutParams();
		params.width = width;
		// Integer math keeps the container portrait, so a width of 720 gives a height of 960 and
		// 1080 gives 1440.
		params.height = width * 4 / 3;
		container.setLayoutParams(params);
	}

	private void initCamera() {
		if (mCamera == null) {
			// With no camera id, Camera.open opens the first back-facing camera.
			mCamera = Camera.open();
			android.hardware.Camera.Parameters parameters = mCamera.getParameters();
			parameters.getSupportedVideoSizes();
			try {
				mCamera.setPreviewDisplay(mHolder);
				// Rotating the preview by 90 degrees matches the portrait layout, and
				// setOrientationHint(90) below tags the recorded file the same way.
				mCamera.setDisplayOrientation(90);
				mCamera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 准备录像
	 */
	@SuppressLint("NewApi")
	private boolean prepareVideoRecorder() {
		// The camera is reopened here because stopRecord releases it, so restartRecord can record
		// again.
		if(mCamera==null){
			initCamera();
		}
		mMediaRecorder = new MediaRecorder();
		// The camera has to be unlocked before the recorder can take it; releaseMediaRecorder
		// locks it again.
		mCamera.unlock();
		mMediaRecorder.setCamera(mCamera);
		mMediaRecorder.setOrientationHint(90);
		// Step 2: Set sources
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		// Step 3: Set a CamcorderProfile (requires API Level 8 or higher)
		if (getAndroidSDKVersion() < 8) {
			mMediaRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder
					.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mMediaRecorder
					.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
		} else {
			CamcorderProfile mProfile;
			// QVGA is preferred; devices without that profile fall back to 480P.
			if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA)) {
				mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
			} else {
				mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
			}
			mMediaRecorder.setProfile(mProfile);
			// 设置码率
			mMediaRecorder.setVideoEncodingBitRate(mProfile.videoBitRate / 2);// 减半
		}

		// Step 4: Set output file
		if (videoFile != null) {
			mMediaRecorder.setOutputFile(videoFile.getAbsolutePath());
		} else {
			// Returning false here leaves the recorder allocated; startRecord's error branch
			// releases it and relocks the camera.
			return false;
		}

		// Step 5: Set the preview output
		mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
		// Step 6: Prepare configured MediaRecorder
		try {
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			// A failed prepare frees the recorder and hands the camera back.
			releaseMediaRecorder();
			return false;
		} catch (IOException e) {
			releaseMediaRecorder();
			return false;
		}
		return true;
	}

	public void startRecord() {
		recordSurfaceView.setVisibility(View.VISIBLE);
		playSurfaceView.setVisibility(View.GONE);
		 
		// A call while already recording also falls to the error branch but keeps the running recorder.
		if (!isRecording && prepareVideoRecorder()) {
			mMediaRecorder.start();
			if (recordListener != null) {
				recordListener.onStart();
			}
			ch.setVisibility(View.VISIBLE);
			// Resetting the base to now makes the chronometer count from zero.
			ch.setBase(SystemClock.elapsedRealtime());
			ch.start();
			isRecording = true;
		} else {
			if (recordListener != null) {
				recordListener.onError();
			}
			// The recorder is released only when nothing is recording, so an active recording is
			// left untouched.
			if (!isRecording) {
				releaseMediaRecorder();
			}
		}
	}
	
	public void restartRecord(){
		playVideo.setVisibility(View.GONE);
		// The earlier output is deleted before recording again to the same path; videoFile must
		// already be set.
		videoFile.delete();
		startRecord();
	}

	public void stopRecord() {
		if (isRecording) {
			// MediaRecorder.stop throws a RuntimeException if no valid data was captured, for
			// example when it is stopped right after start; the rest of this block is then
			// skipped.
			mMediaRecorder.stop();
			if (recordListener != null) {
				// Listeners are told after stop() finalizes the file.
				recordListener.onFinish(videoFile);
			}
			releaseMediaRecorder();
			mCamera.lock();
			isRecording = false;
			ch.stop();
			ch.setBase(SystemClock.elapsedRealtime());
			ch.setVisibility(View.GONE);
			// The camera is freed so playback can take over; the next startRecord reopens it
			// through prepareVideoRecorder.
			releaseCamera();
			playSurfaceView.setVisibility(View.VISIBLE);
			playVideo.setVisibility(View.VISIBLE);
		}
	}

	private void playVideo() {
		// Hiding the preview SurfaceView destroys its surface, which triggers surfaceDestroyed and
		// releases any recorder and the camera.
		recordSurfaceView.setVisibility(View.GONE);
		playSurfaceView.setVisibility(View.VISIBLE);
		playVideo.setVisibility(View.GONE);
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		try {

			// reset lets the same player load the file again after earlier playbacks; any failure
			// is only printed, and the play button stays hidden.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(videoFile.getAbsolutePath());
			mediaPlayer.setDisplay(playSurfaceView.getHolder());
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Once playback ends, the play button comes back so the user can replay.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playVideo.setVisibility(View.VISIBLE);
			}
		});
	}

	public File getVideoFile() {
		return videoFile;
	}

	public void setVideoFile(String videoPath) {
		// Only the path is stored; the file itself is created by the recorder.
		this.videoFile = new File(videoPath);
	}

	public boolean isRecording() {
		return isRecording;
	}

	private void releaseMediaRecorder() {
		// The camera is relocked here, which relies on mCamera still being open whenever a
		// recorder exists.
		if (mMediaRecorder != null) {
			// clear recorder configuration
			mMediaRecorder.reset();
			// release the recorder object
			mMediaRecorder.release();
			mMediaRecorder = null;
			// Lock camera for later use i.e taking it back from
			// MediaRecorder
			mCamera.lock();
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Build.VERSION.SDK is a string; if it does not parse, the result is 0, and
	 * prepareVideoRecorder then takes its pre-8 branch.
	 */
	private int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return version;
	}

	/**
	 * onStart fires after the recorder starts, onFinish after stop with the output file, and
	 * onError whenever startRecord cannot begin recording.
	 */
	public interface OnRecordListener {
		public void onStart();

		public void onFinish(File videoFile);

		public void onError();
	}

	private class MyCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The preview needs a live surface, so the camera opens only once the surface exists.
			initCamera();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// The recorder is released before the camera because releasing it relocks mCamera.
			releaseMediaRecorder();
			releaseCamera();
		}
	}
	public void setRecordListener(OnRecordListener recordListener) {
		this.recordListener = recordListener;
	}
}
