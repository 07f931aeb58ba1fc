package com.aldelin.volunteer.hexi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.volunteer.hexi.ui.activity.ClueDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.MessageActivity;
import com.aldelin.volunteer.hexi.widget.BadgeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** The message centre: the unread badge on the home page, and a message tapped. */
public class MessageTest extends AppTestBase {

    @Test
    public void theBadgeShowsTheServersUnreadCountAndATapMarksReadAndOpensTheClue() {
        server.insert("messages", "{\"id\": 3501, \"userId\": \"1004\", \"messageType\": \"replyComment\", \"infoType\": 0,"
                + " \"informationId\": 101, \"commentType\": 1, \"fromUserId\": \"1002\", \"content\": \"消息测试：回复了你的评论\","
                + " \"createDate\": \"now\", \"isRead\": 0}");
        server.insert("messages", "{\"id\": 3502, \"userId\": \"1004\", \"messageType\": \"systemMessage\", \"infoType\": 99,"
                + " \"title\": \"消息测试：系统消息\", \"content\": \"消息测试：资料已审核\", \"createDate\": \"now-1h\", \"isRead\": 0}");
        logIn("13800000004", "123456");
        final MainActivity main = startApp();
        final BadgeView badge = find(main.getWindow().getDecorView(), BadgeView.class, null);
        final String unread = String.valueOf(unread("1004"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE && unread.equals(badge.getText().toString());
            }
        });

        // the message icon under the badge
        ((ViewGroup) badge.getParent()).getChildAt(0).performClick();
        MessageActivity messages = next(main, MessageActivity.class);
        ListView list = ((PtrLazyListView) messages.findViewById(R.id.ptr_lazy_list_view)).getLazyLoadListView();
        final View row = shownRow(list, "消息测试：回复了你的评论");
        assertEquals(View.VISIBLE, row.findViewById(R.id.msg_unread_icon).getVisibility());
        row.performClick();
        ClueDetailActivity clue = next(messages, ClueDetailActivity.class);
        assertEquals("101", clue.getIntent().getStringExtra("clue_id"));
        assertEquals(3501L, clue.getIntent().getLongExtra("message_id", 0));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isRead("3501") && row.findViewById(R.id.msg_unread_icon).getVisibility() == View.GONE;
            }
        });
    }

    private static boolean isRead(String id) {
        for (JsonElement e : JsonParser.parseString(server.table("messages")).getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            if (id.equals(m.get("id").getAsString())) {
                return m.get("isRead").getAsInt() == 1;
            }
        }
        return false;
    }
}
