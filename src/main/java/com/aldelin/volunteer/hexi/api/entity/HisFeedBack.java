/*
 * Serializable holder for one feedback item and its reply; ids and the reply flag are strings, and
 * the two dates are longs.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class HisFeedBack implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String advice;        //意见内容
    public String isReply;       //是否回复
    public long replyDate;     //回复时间
    public long createDate;      //创建时间
    public String replyContent;  //回复内容
}
