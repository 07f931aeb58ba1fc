// Stand-in for UMeng push's message statistics (com.umeng.message.UTrack): records the clicked and
// dismissed messages, sends nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class UTrack {

    private static UTrack instance;

    private final List<UMessage> clicked = new ArrayList<UMessage>();
    private final List<UMessage> dismissed = new ArrayList<UMessage>();

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public synchronized void trackMsgClick(UMessage msg) {
        clicked.add(msg);
    }

    public synchronized void trackMsgDismissed(UMessage msg) {
        dismissed.add(msg);
    }

    /** The messages tracked as clicked so far. */
    public synchronized List<UMessage> getClickedMessages() {
        return new ArrayList<UMessage>(clicked);
    }

    /** The messages tracked as dismissed so far. */
    public synchronized List<UMessage> getDismissedMessages() {
        return new ArrayList<UMessage>(dismissed);
    }
}
