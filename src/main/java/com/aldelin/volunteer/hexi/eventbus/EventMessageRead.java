/*
 * IAldelinEvent carrying a message id and an unread int that defaults to -1.
 */
package com.aldelin.volunteer.hexi.eventbus;

import com.aldelin.mobilelibrary.event.IAldelinEvent;

/**
 * 一条消息可读
 */

public class EventMessageRead implements IAldelinEvent {

    public long msgId;

    //-1表示全部可读
    public int unread = -1;

}
