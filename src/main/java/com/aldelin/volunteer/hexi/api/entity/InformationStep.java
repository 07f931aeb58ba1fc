/*
 * Serializable holder for one processing step, with its item id, user, state, reply text, dates as
 * strings and a list of attached files.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 线索操作步骤Entity
 */
public class InformationStep implements Serializable {

    private static final long serialVersionUID = 1L;
    public long id;
    public long informationId;
    public String userName;
    public String createDate;
    public long state;
    public String replyContent;
    public  List<StepAttachFiles> stepAttachFiles;
    public int opinionSwit;
    public String updateDate;
    public String orgName;
    public String officialreply;
}
