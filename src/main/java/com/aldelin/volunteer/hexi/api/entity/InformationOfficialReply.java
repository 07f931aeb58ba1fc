/*
 * Serializable holder of one official reply with its item id, user name and creation time; the
 * boxed fields can be null.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class InformationOfficialReply implements Serializable {

    public Long informationId; //事件的id
    public String officialreply; //部门回复
    public String userName; //创建的用户 userName
    public Long createDate; //创建时间
}
