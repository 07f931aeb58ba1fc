/*
 * Turns a file on disk into an UploadAttach whose data field holds the Base64 text of the bytes to
 * upload. Images first go through getResizeBitmap, which downsamples by powers of two to fit a
 * pixel budget. They then go through a JPEG loop that lowers quality until the output fits a byte
 * limit. Recordings and videos are read whole by encodeFileToString and encoded unchanged. Each
 * builder returns null when the file is absent or cannot be read or decoded, so callers must check
 * the result.
 */
package com.aldelin.volunteer.hexi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.aldelin.mobilelibrary.util.Base64;
import com.aldelin.volunteer.hexi.api.entity.UploadAttach;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class CompressAttach {

	public static UploadAttach compressToUploadAttach(String filePath) {
		// The default byte limit is 150 * 1024 = 153600 bytes.
		return compressToUploadAttach(filePath, 150 * 1024);
	}

	/**
	 * 将图片压缩为JPEG，每次降低10的质量，直到体积不超过maxSize
	 *
	 * @param maxSize  压缩后最大体积，单位byte
	 */
	public static UploadAttach compressToUploadAttach(String filePath, int maxSize) {
		UploadAttach attach = null;
		File photo = new File(filePath);
		if (photo.exists()) {
			Bitmap src = getResizeBitmap(filePath);
			if (src != null) {
				attach = new UploadAttach();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int quality = 100;
				src.compress(Bitmap.CompressFormat.JPEG, quality, out);
				// Quality steps through 100, 90, 80 and on down to 0. At quality 0 the loop stops
				// even if the output is still over maxSize, so the limit is a target rather than a
				// guarantee. For example, 400 KB at quality 100 and 140 KB at 90 stops after one
				// reduction.
				while (out.toByteArray().length  > maxSize && quality > 0) {
					out.reset();
					quality -= 10;
					src.compress(Bitmap.CompressFormat.JPEG, quality, out);
				}
				attach.type = UploadAttach.TYPE_IMAGE;
				attach.filePath = filePath;
				// size is the JPEG byte count, not the source file length. width and height are
				// those of the downsampled bitmap, not the original image.
				attach.size = out.size();
				attach.width = src.getWidth();
				attach.height = src.getHeight();
				String displayName = photo.getName();
				// Everything from the first dot on is replaced, so "a.b.png" becomes "a.jpg". A
				// name without a dot gets ".jpg" appended.
				int index = displayName.indexOf(".");
				if (-1 == index) {
					displayName += ".jpg";
				} else {
					displayName = displayName.substring(0, index) + ".jpg";
				}
				attach.fileName = displayName;
				attach.data = Base64.encodeBytes(out.toByteArray());
				CloseUtil.close(out);
				// The bitmap is recycled only after its width and height have been read.
				src.recycle();
			}
		}
		return attach;
	}

	public static UploadAttach compressToRecordAttach(String filePath) {
		return compressToRecordAttach(new File(filePath));
	}

	/**
	 * Unlike the image and video builders, this one does not check exists(). A missing file makes
	 * encodeFileToString return null, and that null is passed straight through.
	 */
	public static UploadAttach compressToRecordAttach(File recordFile) {
		String data = encodeFileToString(recordFile);
		if (null == data) {
			return null;
		}
		UploadAttach attach = new UploadAttach();
		attach.filePath = recordFile.getAbsolutePath();
		attach.fileName = recordFile.getName();
		attach.type = UploadAttach.TYPE_RECORD;
		attach.size = recordFile.length();
		attach.data = data;
		return attach;
	}

	public static UploadAttach compressToVideoAttach(String filePath) {
		UploadAttach attach = null;
		File file = new File(filePath);
		if (file.exists()) {
			String data = encodeFileToString(file);
			if (null != data) {
				attach = new UploadAttach();
				attach.filePath = file.getAbsolutePath();
				attach.fileName = file.getName();
				attach.type = UploadAttach.TYPE_VIDEO;
				attach.size = file.length();
				attach.data = data;
			}
		}
		return attach;
	}

	public static String encodeFileToString(String path) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			// The buffer is sized by available() and filled by a single read() call. Any
			// exception, including a missing file, yields null.
			byte[] bytes = new byte[fis.available()];
			fis.read(bytes);
			fis.close();
			return Base64.encodeBytes(bytes);
		} catch (Exception e) {
			return null;
		} finally {
			CloseUtil.close(fis);
		}
	}

	public static String encodeFileToString(File file) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			byte[] bytes = new byte[fis.available()];
			fis.read(bytes);
			fis.close();
			return Base64.encodeBytes(bytes);
		} catch (Exception e) {
			return null;
		} finally {
			CloseUtil.close(fis);
		}
	}

	public static Bitmap getResizeBitmap(String filePath) {
		// The default budget is 972800 pixels.
		return getResizeBitmap(filePath, 972800);
	}

	/**
	 * 按2的倍数缩小采样，使像素数不超过maxPixels，且等比固定分辨率
	 * maxPixels最低为384000像素（800*480）
	 */
	public static Bitmap getResizeBitmap(String filePath, int maxPixels) {
		// Budgets below 800 * 480 = 384000 pixels are raised to that floor.
		if (maxPixels < 800 * 480) {
			maxPixels = 800 * 480;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
		// no pixels.
		BitmapFactory.decodeFile(filePath, opts);
		int height = opts.outHeight;
		int width = opts.outWidth;
		int scale = 1;
		// Example with the default budget: a 4000x3000 image (12,000,000 px) halves to 2000x1500
		// (3,000,000 px). It then halves to 1000x750 (750,000 px) and stops at scale 4.
		while (height * width > maxPixels) {
			scale *= 2;
			height = opts.outHeight / scale;
			width = opts.outWidth / scale;
		}
		opts.inJustDecodeBounds = false;
		// An inSampleSize of scale makes the decoder produce roughly width/scale by height/scale,
		// matching the estimate in the loop. A file that cannot be decoded yields null here.
		opts.inSampleSize = scale;
		return BitmapFactory.decodeFile(filePath, opts);
	}
}
