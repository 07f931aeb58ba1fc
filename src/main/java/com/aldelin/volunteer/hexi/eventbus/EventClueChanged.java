/*
 * Event wrapping one InformationVo in a final field set by the constructor, so receivers read the
 * changed item directly.
 */
package com.aldelin.volunteer.hexi.eventbus;

import com.aldelin.volunteer.hexi.api.entity.InformationVo;

/**
 * 信息发生改变事件(点赞 评论)
 */

public class EventClueChanged {
    public final InformationVo infoVo;

    public EventClueChanged(InformationVo infoVo) {
        this.infoVo = infoVo;
    }
}
