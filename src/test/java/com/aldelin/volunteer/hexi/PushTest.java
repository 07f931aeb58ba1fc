package com.aldelin.volunteer.hexi;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.OperationNoticeDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.WelcomeActivity;
import com.aldelin.volunteer.hexi.widget.BadgeView;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Push: a delivered message refreshes the badge, its notification opens by infoType, a newer message version is dropped. */
public class PushTest extends AppTestBase {

    @Test
    public void aPushRefreshesTheBadgeItsTapOpensByInfoTypeAndANewerVersionIsDropped() throws Exception {
        server.insert("messages", "{\"id\": 1101, \"userId\": \"1004\", \"messageType\": \"systemMessage\", \"infoType\": 99,"
                + " \"title\": \"推送测试：欢迎\", \"content\": \"推送测试：欢迎\", \"createDate\": \"now-1h\", \"isRead\": 0}");
        logIn("13800000004", "123456");
        final MainActivity main = startApp();
        answerPermissions(main, false);
        final BadgeView badge = find(main.getWindow().getDecorView(), BadgeView.class, null);
        final String before = String.valueOf(unread("1004"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE && before.equals(badge.getText().toString());
            }
        });
        final NotificationManager notifications =
                (NotificationManager) App.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        int posted = Shadows.shadowOf(notifications).size();

        // the server has a new message for the user, and its push arrives
        server.insert("messages", "{\"id\": 1102, \"userId\": \"1004\", \"messageType\": \"operationNotice\", \"infoType\": 1,"
                + " \"informationId\": 501, \"title\": \"积分商城上线啦\", \"content\": \"积分商城上线啦\", \"createDate\": \"now\", \"isRead\": 0}");
        final String unread = String.valueOf(unread("1004"));
        PushAgent push = PushAgent.getInstance(App.getApplication());
        UMessage notice = deliver(push, "1", "501", "3");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE && unread.equals(badge.getText().toString());
            }
        });
        assertEquals(posted + 1, Shadows.shadowOf(notifications).size());

        // a tap on the notification opens the operation notice; a type it does not know opens the app
        push.clickNotification(notice);
        final OperationNoticeDetailActivity detail = next(main, OperationNoticeDetailActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "积分商城上线啦".equals(((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
            }
        });
        push.clickNotification(deliver(push, "7", "501", "3"));
        next(main, WelcomeActivity.class);

        // a message of a later version is not shown
        posted = Shadows.shadowOf(notifications).size();
        deliver(push, "1", "501", "4");
        settle(200);
        assertEquals(posted, Shadows.shadowOf(notifications).size());
    }

    /** Hands the push to the device, and runs the services it starts, as Android runs them. */
    @SuppressWarnings("unchecked")
    private static UMessage deliver(PushAgent push, String infoType, String informationId, String messageVer) throws Exception {
        while (Shadows.shadowOf(App.getApplication()).getNextStartedService() != null) {
            // services the app started before this push are not this test's concern
        }
        UMessage msg = push.deliver("{\"msg_id\": \"push-" + infoType + "-" + messageVer + "\", \"task_id\": \"t\","
                + " \"display_type\": \"notification\", \"body\": {\"title\": \"河西志愿\", \"text\": \"您有一条新消息\","
                + " \"after_open\": \"go_app\"}, \"extra\": {\"infoType\": \"" + infoType + "\", \"informationId\": \""
                + informationId + "\", \"messageVer\": \"" + messageVer + "\"}}");
        assertTrue(msg != null);
        Intent intent;
        while ((intent = Shadows.shadowOf(App.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
            if (name == null) {
                ResolveInfo info = App.getApplication().getPackageManager().resolveService(intent, 0);
                name = info.serviceInfo.name;
            }
            Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().startCommand(0, 1);
            settle(100);
        }
        return msg;
    }
}
