// Stand-in for UMeng push's own message-handling service: it takes the messages that the app's push
// intent service hands on with the action "com.umeng.message.message.handler.action" and gives them
// to the message handler set on PushAgent.
package com.umeng.message;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.common.message.Log;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MessageHandlerService extends IntentService {

    public MessageHandlerService() {
        super("MessageHandlerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            final UMessage msg = new UMessage(new JSONObject(intent.getStringExtra("body")));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PushAgent.getInstance(getApplicationContext()).handle(msg);
                }
            });
        } catch (Exception e) {
            Log.e("MessageHandlerService", String.valueOf(e.getMessage()));
        }
    }
}
