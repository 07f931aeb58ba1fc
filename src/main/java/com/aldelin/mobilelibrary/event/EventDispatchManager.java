package com.aldelin.mobilelibrary.event;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件订阅者的登记处(单例). 订阅者以 public void onEventMainThread(某个IAldelinEvent) 接收事件.
 */
public class EventDispatchManager {

    private static final EventDispatchManager INSTANCE = new EventDispatchManager();

    private final List<Object> subscribers = new ArrayList<Object>();

    private EventDispatchManager() {
    }

    public static EventDispatchManager instance() {
        return INSTANCE;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
