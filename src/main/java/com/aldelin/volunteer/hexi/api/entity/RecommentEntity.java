/*
 * Serializable recommended-post record with counts, dates, author fields, theme and its image
 * attachments.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommentEntity implements Serializable {
    public String title;
    /**
     * Stays 0 when the data carries no id.
     */
    public long informationId = 0;
    public long publishDate;
    public long reSubmitDate;
    public int state;
    public String contentText;
    public int reSubmit;
    public String headerUrl;
    public String nickName;
    public int certifiedType;
    public int commentNum;
    public int praiseNum;
    public int infoType;
    public String themeContentName;
    public long themeContentId;
    public boolean hasImgAttach;
    public ArrayList<AttachFile> imgAttachFiles;
}
