package com.aldelin.volunteer.hexi.eventbus;

/**
 * 会话过期事件
 */

public class EventSessionExpired {
}
