/*
 * Event with one public themeId field, which stays 0 unless it is assigned.
 */
package com.aldelin.volunteer.hexi.eventbus;

/**
 * 情系添加事件
 */

public class EventStoryAdded {

    public long themeId;

}
