/*
 * IAldelinEvent with public ids for an information item, a comment and a message, plus an int type
 * code.
 */
package com.aldelin.volunteer.hexi.eventbus;

import com.aldelin.mobilelibrary.event.IAldelinEvent;

/**
 * 删除信息
 */

public class EventDeleteInformation implements IAldelinEvent {

    public long informId;
    public int inforType; // 代表删除的哪种类型信息
    public long commentId;

    public long messageId;

}
