/*
 * Album entry: PhotoBase data plus image count and display name.
 */
package com.aldelin.photopicker;

public class PhotoDir extends PhotoBase {
    /**
     * 文件夹下图片数量
     */
    public int length;

    /**
     * 文件夹名称
     */
    public String name;
}
