// Stand-in for UMeng push's intent service (com.umeng.message.UmengBaseIntentService). PushAgent starts the
// service class the app registers with each raw message: the message JSON in the "body" extra, with "id"
// (msg_id) and "task_id". Each start is handed to onMessage on the main thread.
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class UmengBaseIntentService extends Service {

    public UmengBaseIntentService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessage(this, intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Receives a raw message; the base has nothing to do with it before the subclass. */
    protected void onMessage(Context context, Intent intent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
