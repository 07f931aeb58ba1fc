/*
 * IAldelinEvent carrying a single int top value, which is 0 unless the sender sets it.
 */
package com.aldelin.volunteer.hexi.eventbus;

import com.aldelin.mobilelibrary.event.IAldelinEvent;

/**
 * 重置NoteScrollFragment可滑动的top
 */

public class EventResetScrollFragmentTop implements IAldelinEvent {

    public int top;
}
