/*
 * One task message with its text, time, sender id and an admin flag.
 */
package com.aldelin.volunteer.hexi.api.entity;

public class TaskMsgEntity {
    public String context;
    public long createDate;
    public long volunteerId;
    public boolean isAdmin;
}
