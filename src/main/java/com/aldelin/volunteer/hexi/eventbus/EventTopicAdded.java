/*
 * Event holding one public themeId, which is 0 until the sender sets it.
 */
package com.aldelin.volunteer.hexi.eventbus;

/**
 * 主题添加事件
 */

public class EventTopicAdded {

    public long themeId;

}
