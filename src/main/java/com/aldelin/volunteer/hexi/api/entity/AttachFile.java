/*
 * Serializable holder describing one attachment: ids, type, file names, thumbnail URL and image
 * size. `attachType` is an int while IMAGE (0) and RECORD (1) are longs, so comparing them widens
 * the int.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class AttachFile implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final long IMAGE = 0;
    public static final long RECORD = 1;

    public String id;
    public String informationId;
    public int attachType;
    public String physicsFullFileName;
    public String fileName;
    public long imgWidth;
    public long imgHeight;
    public String thumbnailImgUrl;
}
