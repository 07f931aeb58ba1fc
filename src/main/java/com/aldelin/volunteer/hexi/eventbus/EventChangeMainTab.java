/*
 * Immutable event holding a tab tag and a Bundle of arguments; both are set once in the
 * constructor and read through getters.
 */
package com.aldelin.volunteer.hexi.eventbus;

import android.os.Bundle;

/**
 * 改变主界面的tab页
 */

public class EventChangeMainTab {
    private final String tabTag;
    private final Bundle arguments;

    public EventChangeMainTab(String tabTag, Bundle arguments) {
        this.tabTag = tabTag;
        this.arguments = arguments;
    }

    public String getTabTag() {
        return tabTag;
    }

    public Bundle getArguments() {
        return arguments;
    }
}
