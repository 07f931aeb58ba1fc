// Stand-in for UMeng push's notification click handler (com.umeng.message.UmengNotificationClickHandler).
// PushAgent.clickNotification hands it a tapped notification: "go_custom" messages to dealWithCustomAction,
// the others to launchApp.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public UmengNotificationClickHandler() {
    }

    /** Opens the app's launcher screen. */
    public void launchApp(Context context, UMessage msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** A custom action means only the app knows what to do; without an override nothing happens. */
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
