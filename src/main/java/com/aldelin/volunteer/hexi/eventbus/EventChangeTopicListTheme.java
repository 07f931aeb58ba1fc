/*
 * Event with one public theme content id field, which stays 0 until a caller assigns it.
 */
package com.aldelin.volunteer.hexi.eventbus;

/**
 * 改变主题列表主题
 */

public class EventChangeTopicListTheme {
    public long themeContentId;
}
