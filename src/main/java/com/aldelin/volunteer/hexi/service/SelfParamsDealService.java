package com.aldelin.volunteer.hexi.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.StorageUtils;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.AppConfig;
import com.aldelin.volunteer.hexi.api.response.AppConfigResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.sp.AppSp;
import com.aldelin.volunteer.hexi.util.CloseUtil;
import com.aldelin.volunteer.hexi.util.CollectionUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Fetches the app config, downloads the comma-separated navigation images into a disk cache and
 * records when a new set is fully in place.
 */
public class SelfParamsDealService extends Service {
	public File mCacheDir;
	private String mNavigationImg;
	private String[] mNavigationItemArray;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Cached images live under this directory, named by the MD5 of their URL.
		mCacheDir = StorageUtils.getDiskCachePath("linkage/iconImage", getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		requestUrl();
		return super.onStartCommand(intent, flags, startId);
	}

	private void requestUrl() {
		API.getAppConfig(null, new SimpleResponseListener<AppConfigResponse>() {
			@Override
			public void onSuccess(AppConfigResponse response) {
				if (response.isSuccess()) {
					saveUrls(response.response.getModule());
				}
			}

			@Override
			public void onError(HError error) {
				super.onError(error);
			}
		});
	}

	private void downLoadSelfUrls(AppConfig appConfig) {
		if (appConfig != null) {
			String navigationImg = appConfig.navigationImg;
			if (!TextUtils.isEmpty(navigationImg)) {
				String[] navigationItemArray = navigationImg.split(",");
				if (!CollectionUtils.isEmpty(navigationItemArray)) {
					for (String url : navigationItemArray) {
						dowloadImageIfNeed(url);
					}
				}
			}
		}
	}

	private void saveUrls(AppConfig appConfig) {
		if (appConfig == null) {
			AppSp.setNavigationImg("");
		} else {
			mNavigationImg = appConfig.navigationImg;
			// A non-empty value that differs from the stored one is treated as new; it is saved
			// only after an image from it is ready in setFirstLoading. Otherwise the value is
			// stored at once.
			if (!TextUtils.isEmpty(mNavigationImg) && !mNavigationImg.equals(AppSp.getNavigationImg())) {
				mNavigationItemArray = mNavigationImg.split(",");
			} else {
				AppSp.setNavigationImg(mNavigationImg);
			}
			// Images are downloaded, or found cached, for the current list in either case.
			downLoadSelfUrls(appConfig);
		}
	}

	/**
	 * Saves bitmap image on disc
	 * 把获取到的网络图片以本地形式存储
	 *
	 * @param targetFile file path to save
	 * @param bmp        {@link Bitmap} to save
	 * @return true if image was being successfully saved
	 */
	private boolean saveImageOnDisc(final File targetFile, final Bitmap bmp) {
		boolean savedSuccessfully = false;
		if (bmp != null) {
			OutputStream os = null;
			try {
				os = new BufferedOutputStream(new FileOutputStream(targetFile),
						8192);
				savedSuccessfully = bmp.compress(
						Bitmap.CompressFormat.PNG,
						100, os);
			} catch (final IOException e) {
				return savedSuccessfully;
			} finally {
				CloseUtil.close(os);
				// The bitmap is recycled on every path, so callers must not use it after this
				// call.
				bmp.recycle();
				// Removes a partly written file so a later run does not take it as a cached image.
				if (!savedSuccessfully && targetFile.exists()) {
					targetFile.delete();
				}
			}
		}
		return savedSuccessfully;
	}

	public static String getFileNameByUrl(String uri) {
		return StringUtils.md5(uri);
	}

	private void dowloadImageIfNeed(final String url) {
		if (!TextUtils.isEmpty(url)) {
			// The same URL always maps to the same file, so an existing file counts as already
			// downloaded.
			final File file = new File(mCacheDir, getFileNameByUrl(url));
			if (file.exists()) {
				setFirstLoading(url);
			} else {
				Glide.with(this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						if (resource != null) {
							if (saveImageOnDisc(file, resource)) {
								setFirstLoading(url);
							}
						}
					}
				});
			}
		}
	}


	/**
	 * The first image of a new list that is ready turns off the guide, stores the new list and
	 * clears the pending array so this runs once per new list.
	 */
	private void setFirstLoading(String url) {
		if (null != mNavigationItemArray) {
			boolean isNew = false;
			for (String str : mNavigationItemArray) {
				if (url.equals(str)) {
					isNew = true;
					break;
				}
			}
			if (isNew) {
				AppSp.setShowGuide(false);
				AppSp.setNavigationImg(mNavigationImg);
				mNavigationItemArray = null;
			}
		}
	}
}
