/*
 * Serializable notice record with its organisation, type, text, publish date and share link.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class NoticeVo implements Serializable {
    public long id;
    public String orgName;
    public String departmentNo;
    public long noticeType;
    public String title;
    public String contentText;
    public long publishDate;
    public String userName;
    public String androidImgUrl;
    /**
     * Width and height go with androidImgUrl above.
     */
    public int androidImgWidth;
    public int androidImgHeight;
    public long closeState;
    public long homePageShow;
    public String shareUrl;
    public String listContentText;
}
