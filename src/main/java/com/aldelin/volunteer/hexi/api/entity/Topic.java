/*
 * Serializable topic record with author, text, state and count fields, two pairs of coordinates
 * kept as strings, and its theme.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class Topic implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String departmentNo;
    public String nickName;
    public String mobile;
    /**
     * Unlike most records here, the publish date is a String, not a number.
     */
    public String publishDate;
    public String title;
    public String contentText;
    public long publishUserId;
    public String officialReply;
    public long state;
    public long views;
    /**
     * The coordinates are strings, so they must be parsed before any numeric use.
     */
    public String x;
    public String y;
    public long praiseNum;
    public long issueId;
    public String address;
    public String topState;
    public int delState;
    public long orgId;
    public long showState;
    public String baiduX;// 经度
    public String baiduY;// 纬度
    public long concernNum;
    public long score;
    public long commentNum;
    public long infoType;
    public String themeContentName;
    public long themeContentId;
}
