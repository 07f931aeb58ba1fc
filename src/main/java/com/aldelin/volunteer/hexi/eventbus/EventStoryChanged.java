/*
 * Event wrapping one RevelationVo in a final field set by the constructor, so receivers get the
 * changed item itself.
 */
package com.aldelin.volunteer.hexi.eventbus;

import com.aldelin.volunteer.hexi.api.entity.RevelationVo;

/**
 * 情系发生改变事件(点赞 评论)
 */

public class EventStoryChanged {
    public final RevelationVo infoVo;

    public EventStoryChanged(RevelationVo infoVo) {
        this.infoVo = infoVo;
    }
}
