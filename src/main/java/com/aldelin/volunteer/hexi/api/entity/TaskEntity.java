/*
 * Serializable task record; endDate is boxed and may be null, and level appears both as text and
 * as a number.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;

public class TaskEntity implements Serializable {
    public String taskId;
    public String taskContent;
    public String taskTitle;
    public String taskLevel;
    public Long endDate;
    public int commentNum;
    public int officeNum;
    public boolean overTime;
    public boolean finishStatus;
    public int taskLevelNum;
}
