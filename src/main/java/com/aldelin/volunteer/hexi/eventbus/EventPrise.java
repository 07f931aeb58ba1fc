/*
 * IAldelinEvent carrying a string information id, a long count and an int type that defaults to 0.
 */
package com.aldelin.volunteer.hexi.eventbus;

import com.aldelin.mobilelibrary.event.IAldelinEvent;

/**
 * 信息改变事件
 */

public class EventPrise  implements IAldelinEvent{

    public String informId;
    public long num;
    public int infoType = 0;

}
