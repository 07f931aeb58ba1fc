/*
 * Plays an audio clip given by URL, keeping a copy in a voice folder under the app cache
 * directory. start plays the cached copy if one exists, or else downloads it through
 * FileDownloader and plays it when onComplete arrives. The isDownloading and isPlaying flags keep
 * start from running twice at once, and the stop flag keeps a download that finishes after stop
 * from playing. A single MediaPlayer is created lazily and reused, and each listener event carries
 * the mediaUrl.
 */
package com.aldelin.volunteer.hexi.media;

import android.media.MediaPlayer;

import com.aldelin.mobilelibrary.http.DownloadError;
import com.aldelin.mobilelibrary.http.FileDownloadTask;
import com.aldelin.mobilelibrary.http.FileDownloader;
import com.aldelin.volunteer.hexi.App;

import java.io.File;
import java.io.IOException;

public class RemoteSoundPlayer implements MediaPlayer.OnCompletionListener {

	private MediaPlayer mediaPlayer;
	private boolean isPlaying = false;
	private boolean isDownloading = false;
	private PlayListener playListener;
	private boolean stop = false;
	/**
	 * Field initializers run before the constructor body, so the directory path is ready when the
	 * constructor creates it.
	 */
	File baseMediaCacheDir = new File(App.getApplication().getBaseCacheDir()
			.getAbsolutePath()
			+ File.separator + "voice" + File.separator);
	private final String mediaUrl;

	public RemoteSoundPlayer(String mediaUrl) {
		this.mediaUrl = mediaUrl;
		if (!baseMediaCacheDir.exists()) {
			baseMediaCacheDir.mkdirs();
		}
	}

	public void setPlayListener(PlayListener listener) {
		this.playListener = listener;
	}
	
	public void start(){
		stop = false;
		// Calls made while a download or playback is running are ignored, but stop has already
		// been cleared, so a pending download will still play.
		if (!isDownloading && !isPlaying) {
			// The cache name is the URL's last path segment including its leading separator, so a
			// URL ending in /b.amr maps to b.amr inside the cache directory; a URL with no
			// separator gives lastIndexOf -1, and substring then throws.
			File cacheFile = new File(baseMediaCacheDir, mediaUrl
					.substring(mediaUrl.lastIndexOf(File.separator)));
			if (cacheFile.exists() && cacheFile.isFile()) {
				playLocalFile(cacheFile);
			} else {
				download(baseMediaCacheDir);
			}
		}
	}
	
	public void stop(){
		stop = true;
		isPlaying = false;
		// The listener gets onStop even when nothing was playing or only a download was pending.
		postStop();
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void download(File saveDir) {
		isDownloading = true;
		// The download runs asynchronously; every terminal callback clears isDownloading, but only
		// onComplete plays the file and only onError reports a failure.
		FileDownloader.download(mediaUrl,
				saveDir.getAbsolutePath(), new FileDownloadTask.DownloadListener() {

					@Override
					public void onStart(String fileUrl) {
					}

					@Override
					public void onUpdateProgress(long currentSize, long totalSize,
							int percent) {
					}

					@Override
					public void onPause(String tempFilePath, long downloadedSize,
							long fileTotalSize) {
						isDownloading = false;
					}

					@Override
					public void onComplete(File downloadFile, FileDownloadTask.FileFrom from) {
						isDownloading = false;
						// Set by stop() during the download, this flag drops playback of the
						// finished file.
						if (!stop) {
							playLocalFile(downloadFile);
						}
					}

					@Override
					public void onCompleteInThread(File downloadFile,
							FileDownloadTask.FileFrom from) throws Throwable {
						isDownloading = false;
					}

					@Override
					public void onError(DownloadError error) {
						isDownloading = false;
						postError();
					}
				});
	}

	private void playLocalFile(File cacheFile) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
		}
		try {
			// isPlaying() can throw in some player states; that exception is caught, so playback
			// goes on to reset and prepare.
			if (mediaPlayer.isPlaying()) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// reset returns the player to its idle state, which setDataSource needs after an
			// earlier playback.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(cacheFile.getAbsolutePath());
			mediaPlayer.prepare();
			mediaPlayer.start();
			isPlaying = true;
			// The listener's onStart receives mediaUrl as both arguments, not the local file path.
			postPlayStart(mediaUrl);
		} catch (IOException e) {
			e.printStackTrace();
			postError();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		isPlaying = false;
		postStop();
	}

	/**
	 * Frees the native player; the field keeps the released instance.
	 */
	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	public interface PlayListener {
		void onStop(String playingFilePath);
		void onError(String playingFilePath);
		void onStart(String playingFilePath, String filePath);
	}

	private void postError() {
		if (playListener != null) {
			playListener.onError(mediaUrl);
		}
	}

	private void postStop() {
		if (playListener != null) {
			playListener.onStop(mediaUrl);
		}
	}

	private void postPlayStart(String filePath) {
		if (playListener != null) {
			playListener.onStart(mediaUrl, filePath);
		}
	}
}
