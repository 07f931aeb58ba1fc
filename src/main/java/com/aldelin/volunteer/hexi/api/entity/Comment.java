/*
 * Serializable holder for a comment and its reply: ids, user names and head URLs, dates stored as
 * long numbers, deletion states and text. `certifiedType` starts at 0 when no value is assigned.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class Comment implements Serializable {
    private static final long serialVersionUID = 1L;
    public long id;
    public long informationId;
	public long commentUserId;
	public String commentHeaderUrl;
	public String commentNickName;
	public long certifiedType = 0;
    public long commentType;
    public long commentDate;
    public long delState;
    public long replyUserId;
    public long replyDate;
    public String replyHeaderUrl;
    public String replyNickName;
    public String contentText;
    public String inforContent;
    public long inforDelState;
}
