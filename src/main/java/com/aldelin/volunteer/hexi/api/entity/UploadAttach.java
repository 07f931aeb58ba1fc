/*
 * Local attachment queued for upload, with its file, encoded data, size and dimensions; type takes
 * one of the TYPE constants.
 */
package com.aldelin.volunteer.hexi.api.entity;

public class UploadAttach {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_RECORD = 1;
    public static final int TYPE_VIDEO = 2;

    public String fileName;
    public String filePath;
    public int type;
    public String data;
    public long height;
    public long width;
    public long size;
}
