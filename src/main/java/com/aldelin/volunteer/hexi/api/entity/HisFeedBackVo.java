/*
 * Serializable wrapper pairing one HisFeedBack with its image attachments and a flag for whether
 * any exist.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class HisFeedBackVo implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean hasImgAttach;    //是否有意见反馈的图片
    public ArrayList<AttachFile> imgAttachFiles;//意见反馈对应图片
    public HisFeedBack userFeedBack;  //用户相关的意见反馈vo
}
