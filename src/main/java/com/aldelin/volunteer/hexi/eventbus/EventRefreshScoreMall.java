/*
 * IAldelinEvent carrying one boolean flag, unRefresh, which starts as false.
 */
package com.aldelin.volunteer.hexi.eventbus;

import com.aldelin.mobilelibrary.event.IAldelinEvent;

/**
 * 刷新积分商城
 */

public class EventRefreshScoreMall implements IAldelinEvent{

    public boolean unRefresh = false;

}
