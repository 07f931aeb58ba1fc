/*
 * IAldelinEvent with a public notice id and an int type code, both 0 until set.
 */
package com.aldelin.volunteer.hexi.eventbus;

import com.aldelin.mobilelibrary.event.IAldelinEvent;

/**
 * 删除通知
 */

public class EventDeleteNotice implements IAldelinEvent {

    public long noticeId;
    public int inforType;

}
