/*
 * IAldelinEvent carrying a numeric comment id and a string information id, both public fields set
 * after construction.
 */
package com.aldelin.volunteer.hexi.eventbus;

import com.aldelin.mobilelibrary.event.IAldelinEvent;

/**
 * 删除留言
 */

public class EventDeleteComment implements IAldelinEvent {

    public long commentId;
    public String informId;

}
