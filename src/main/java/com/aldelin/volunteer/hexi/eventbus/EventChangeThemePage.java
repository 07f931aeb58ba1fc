/*
 * Event holding a theme content id and an int type, both public, mutable and set together by its
 * one constructor.
 */
package com.aldelin.volunteer.hexi.eventbus;

/**
 * 改变情系榜界面
 */

public class EventChangeThemePage {
    public long themeContentId;
    public int type;

    public EventChangeThemePage(long themeContentId, int type) {
        this.themeContentId = themeContentId;
        this.type = type;
    }
}
