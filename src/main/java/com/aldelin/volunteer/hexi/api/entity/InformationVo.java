package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 线索VO
 */
public class InformationVo implements Serializable {

    private static final long serialVersionUID = 1L;

    public Information information;      //线索
    public boolean hasImgAttach;        //是否有图片附件
    public int praiseState;             //点赞状态 0未点赞 1已点赞
    public int concernState;            //关注状态 0未关注 1已关注
    public ArrayList<AttachFile> imgAttachFiles;//线索对应图片
    public ArrayList<AttachFile> videoAttachFiles;//线索对应视频
    public String themeContentName;     //线索所属主题名称
    public String publishUserHeaderUrl; //用户头像
    /**
     * Defaults to 0 when the response omits the field.
     */
    public int certifiedType = 0;
    /**
     * Defaults to 0, meaning shareable, when the response omits the field.
     */
    public int type = 0; //0 可分享1 不可分享 9 频道
    public String shareUrl; //分享链接
    public ArrayList<AttachFile> voiceAttachFiles;//线索对应音频文件
    public boolean hasVoiceAttach;        //是否有音频附件
}
