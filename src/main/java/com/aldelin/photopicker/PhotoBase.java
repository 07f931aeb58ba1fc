package com.aldelin.photopicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 图片与相册的公共字段
 */
public class PhotoBase implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 图片路径(相册为封面图片)
     */
    public String imgPath;

    /**
     * 相册的bucket id
     */
    public String id;

    /**
     * 相册目录路径
     */
    public String text;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgPath);
        dest.writeString(id);
        dest.writeString(text);
    }

    /**
     * 按writeToParcel的顺序读回字段, 填入target并返回它
     */
    protected static <T extends PhotoBase> T readFromParcel(Parcel in, T target) {
        target.imgPath = in.readString();
        target.id = in.readString();
        target.text = in.readString();
        return target;
    }
}
