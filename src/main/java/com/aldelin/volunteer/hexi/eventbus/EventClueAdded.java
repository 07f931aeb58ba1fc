/*
 * Event with one public themeId field, which stays 0 unless the sender assigns it.
 */
package com.aldelin.volunteer.hexi.eventbus;

/**
 * 信息添加事件
 */

public class EventClueAdded {

    public long themeId;

}
