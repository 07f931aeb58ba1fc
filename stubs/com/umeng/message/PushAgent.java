// Stand-in for UMeng push (com.umeng.message.PushAgent). No push server is reached: registration gives the
// device one token, kept with the enabled flag and the aliases in the app's preferences, and a message
// arrives when a test or run hands it to deliver(json); a tap on its notification is clickNotification(msg).
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private final SharedPreferences prefs;
    private boolean pushCheck;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();
    private Class<? extends UmengBaseIntentService> pushIntentServiceClass;
    private int notificationId;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    /** One agent per process, that is per application: a new application (a test's fresh App) gets its own. */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** Whether the app asked the SDK to check its push set-up (kept only; the stand-in has nothing to check). */
    public void setPushCheck(boolean pushCheck) {
        this.pushCheck = pushCheck;
    }

    /** The device token, or "" before the first registration. */
    public String getRegistrationId() {
        return prefs.getString("device_token", "");
    }

    public boolean isEnabled() {
        return prefs.getBoolean("enabled", false);
    }

    public boolean isRegistered() {
        return prefs.getString("device_token", null) != null;
    }

    /** Turns push on, registering the device once, and reports the token to the callback on the main thread. */
    public void enable(final IUmengRegisterCallback callback) {
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        prefs.edit().putString("device_token", token).putBoolean("enabled", true).apply();
        final String registered = token;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onRegistered(registered);
                }
            });
        }
    }

    /** Turns push off: deliver hands nothing to the app until enable is called again. */
    public void disable() {
        prefs.edit().putBoolean("enabled", false).apply();
    }

    /** Binds the alias to this device; an exclusive alias replaces the earlier alias of the same type. */
    public void setExclusiveAlias(String alias, String type) {
        prefs.edit().putString("alias_" + type, alias).apply();
    }

    /** Removes the alias of this type if it is the one bound. */
    public void deleteAlias(String alias, String type) {
        if (alias != null && alias.equals(prefs.getString("alias_" + type, null))) {
            prefs.edit().remove("alias_" + type).apply();
        }
    }

    /** The alias bound for this type, or null. */
    public String getAlias(String type) {
        return prefs.getString("alias_" + type, null);
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
        this.notificationClickHandler = notificationClickHandler;
    }

    public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> pushIntentServiceClass) {
        this.pushIntentServiceClass = pushIntentServiceClass;
    }

    /**
     * A push arrives, as the JSON described in UMessage. With a push intent service registered, the raw
     * message goes only to it ("body" = the JSON, "id" = msg_id, "task_id"), and the app hands it on to the
     * message handler through MessageHandlerService; without one the message handler gets it at once (handle).
     * Call on the main thread. Returns the message, or null when push is not enabled (nothing is delivered).
     */
    public UMessage deliver(String json) throws JSONException {
        if (!isEnabled()) {
            return null;
        }
        UMessage msg = new UMessage(new JSONObject(json));
        if (pushIntentServiceClass != null) {
            Intent intent = new Intent(context, pushIntentServiceClass);
            intent.putExtra("body", json);
            intent.putExtra("id", msg.msg_id);
            intent.putExtra("task_id", msg.task_id);
            context.startService(intent);
        } else {
            handle(msg);
        }
        return msg;
    }

    /**
     * The message handler gets a message: a notification message through getNotification, whose
     * notification is posted, a custom one through dealWithCustomMessage.
     */
    void handle(UMessage msg) {
        if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
            messageHandler.dealWithCustomMessage(context, msg);
        } else {
            Notification notification = messageHandler.getNotification(context, msg);
            if (notification != null) {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify(++notificationId, notification);
            }
        }
    }

    /**
     * The user taps the notification of a delivered message: a "go_custom" message goes to the click
     * handler's dealWithCustomAction, any other to its launchApp. The tap is tracked as a click.
     */
    public void clickNotification(UMessage msg) {
        UTrack.getInstance(context).trackMsgClick(msg);
        if ("go_custom".equals(msg.after_open)) {
            notificationClickHandler.dealWithCustomAction(context, msg);
        } else {
            notificationClickHandler.launchApp(context, msg);
        }
    }
}
