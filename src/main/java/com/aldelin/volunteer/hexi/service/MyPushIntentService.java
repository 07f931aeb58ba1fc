package com.aldelin.volunteer.hexi.service;

import android.content.Context;
import android.content.Intent;

import com.aldelin.volunteer.hexi.api.entity.UMessageCustom;
import com.aldelin.volunteer.hexi.util.Logger;
import com.umeng.common.message.Log;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * Intercepts Umeng push messages, drops those with a version above 3 and forwards the rest to the
 * app's message handler.
 */
public class MyPushIntentService extends UmengBaseIntentService {

    private static final String TAG = MyPushIntentService.class.getName();

    @Override
    protected void onMessage(final Context context, Intent intent) {
        super.onMessage(context, intent);
        try {
            final String message = intent.getStringExtra("body");
            Logger.e("onMessage:" + message);
            JSONObject jsonObject = new JSONObject(message);
            UMessage uMessage = new UMessage(jsonObject);
            UMessageCustom messageCustom = new UMessageCustom(uMessage.extra);
            if (messageCustom != null) {
                // Messages with messageVer greater than 3 are reported to Umeng as dismissed and
                // not forwarded.
                if (messageCustom.messageVer > 3) {
                    UTrack.getInstance(getApplicationContext()).trackMsgDismissed(uMessage);
                    return;
                }
            }
            // Forwarding keeps the original body, id and task_id so the handler receives the same
            // payload.
            Intent messageIntent = new Intent();
            messageIntent.setPackage(context.getPackageName());
            messageIntent.setAction("com.umeng.message.message.handler.action");
            messageIntent.putExtra("body", message);
            messageIntent.putExtra("id", intent.getStringExtra("id"));
            messageIntent.putExtra("task_id", intent.getStringExtra("task_id"));
            context.startService(messageIntent);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
