/*
 * Serializable holder for a titled item with start and end times as strings, text content, and an
 * image URL with its pixel height and width.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class ActiveScoreEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String title;
    public String activeStartTime;
    public String activeEndtTime;
    public String contentText;
    public String  androidImgUrl;
    public int androidImgHeight;
    public int androidImgWidth;
    public long id;


}
