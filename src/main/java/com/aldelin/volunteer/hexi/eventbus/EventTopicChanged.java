/*
 * Event wrapping one TopicVo in a final field that the constructor assigns once.
 */
package com.aldelin.volunteer.hexi.eventbus;

import com.aldelin.volunteer.hexi.api.entity.TopicVo;

/**
 * 主题点赞事件
 */

public class EventTopicChanged {
    public final TopicVo topicVo;

    public EventTopicChanged(TopicVo topicVo) {
        this.topicVo = topicVo;
    }
}
