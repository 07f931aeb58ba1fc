/*
 * IAldelinEvent carrying one public boolean flag, which is false until the sender sets it.
 */
package com.aldelin.volunteer.hexi.eventbus;

import com.aldelin.mobilelibrary.event.IAldelinEvent;

/**
 * 强制查阅非检测分数
 */

public class EventIsForceScore  implements IAldelinEvent{

    public boolean isForceScore;

}
