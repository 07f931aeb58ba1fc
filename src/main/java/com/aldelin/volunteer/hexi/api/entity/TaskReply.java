/*
 * Serializable reply record with its date, author id, text, comment type and information id.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class TaskReply implements Serializable {
	private static final long serialVersionUID = 1L;
	public long commentDate;
	public long commentUserId;
	public String contentText;
	public long commentType;
	public long informationId;
}
