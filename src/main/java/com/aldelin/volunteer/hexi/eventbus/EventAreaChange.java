package com.aldelin.volunteer.hexi.eventbus;

/**
 * 区域改变事件
 */

public class EventAreaChange {
}
