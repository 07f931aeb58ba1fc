package com.aldelin.mobilelibrary.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageUtils {

    public static final int RETURN_OK = 0;

    public static final int RETURN_FILE_EXISTS = 1;

    private static final int RETURN_FAILED = -1;

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 应用的缓存根目录: 外部存储可用时为外部缓存目录, 否则为内部缓存目录
     */
    public static File getExternalCacheDir(Context c) {
        File dir = null;
        if (isExternalStorageMounted()) {
            dir = c.getExternalCacheDir();
        }
        if (dir == null) {
            dir = c.getCacheDir();
        }
        return dir;
    }

    /**
     * 缓存根目录下的子目录(不存在时创建), callers write files straight into it
     *
     * @param relativeDir 如 "linkage/temp/update"
     */
    public static File getDiskCachePath(String relativeDir, Context c) {
        File dir = new File(getExternalCacheDir(c), relativeDir);
        dir.mkdirs();
        return dir;
    }

    /**
     * 把图片以jpg存到相册目录(Pictures, 或其下的dirName子目录), 并登记到媒体库
     *
     * @return RETURN_OK, 同名文件已存在时RETURN_FILE_EXISTS, 失败时RETURN_FAILED
     */
    public static int saveImage(ContentResolver cr, String dirName, String fileName, Bitmap bmp) {
        if (bmp == null || !isExternalStorageMounted()) {
            return RETURN_FAILED;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (dirName != null) {
            dir = new File(dir, dirName);
        }
        File file = new File(dir, fileName + ".jpg");
        if (file.exists()) {
            return RETURN_FILE_EXISTS;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return RETURN_FAILED;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return RETURN_FAILED;
            }
        } catch (IOException e) {
            return RETURN_FAILED;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return RETURN_OK;
    }
}
