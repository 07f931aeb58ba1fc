/*
 * Serializable holder for one message entry, with public fields filled from outside and no
 * behaviour; the static values list the codes that its commentType and messageType fields can be
 * checked against.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class MessageBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The comment-type codes are not consecutive: 0 and 1, then 9.
     */
    public static int COMMENT_TYPE_COMMENT = 0;
    public static int COMMENT_TYPE_REPLY = 1;
    public static int COMMENT_TYPE_FEEDBACK = 9;
    /**
     * The message-type codes are strings, so compare them with equals rather than ==.
     */
    public static String MESSAGE_TYPE_ORG = "completed";
    public static String MESSAGE_TYPE_COMMENT = "replyComment";
    public static String MESSAGE_TYPE_SYSTEM = "systemMessage";

    public long id;
    public String title;
    public long informationId;
    public String headerUrl;
    public String nickName;
    public String content;
    public String infoContent;
    public long createDate;
    public int isRead;
    public int commentType;
    public String messageType;
    public int infoState;
    public int inforDelState;
    public int infoType;
    public int certifiedType;
}
