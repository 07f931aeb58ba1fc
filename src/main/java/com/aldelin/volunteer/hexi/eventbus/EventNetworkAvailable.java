package com.aldelin.volunteer.hexi.eventbus;

/**
 * 网络可用事件
 */

public class EventNetworkAvailable {
}
