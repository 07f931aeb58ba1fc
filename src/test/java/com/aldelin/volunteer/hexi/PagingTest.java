package com.aldelin.volunteer.hexi;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import com.aldelin.mobilelibrary.widget.list.LazyLoadListView;
import com.aldelin.volunteer.hexi.ui.activity.LoginActivity;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.MessageActivity;
import com.aldelin.volunteer.hexi.ui.fragment.TaskFragmentTotal;
import com.aldelin.volunteer.hexi.widget.ActionButton;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Paging: a list whose rows take more than one page loads page after page as the user scrolls
 * to its end, until every row is there and the footer says 已加载全部.
 */
public class PagingTest extends AppTestBase {

    private static final String MOBILE = "13800000003";
    private static final String USER_ID = "1003";

    @Test
    public void theMessageCentreAndTheTasksTabLoadEveryPageThenSayAllLoaded() {
        long stamp = System.currentTimeMillis() % 100000000L * 100;
        // 14 messages (pages of 10) and 22 open tasks (pages of 15), read, due late
        for (int i = 1; i <= 14; i++) {
            server.insert("messages", "{\"id\": " + (stamp + i) + ", \"userId\": \"" + USER_ID + "\", \"messageType\": \"systemMessage\","
                    + " \"infoType\": 99, \"title\": \"分页\", \"content\": \"分页消息" + stamp + "-" + i + "\","
                    + " \"createDate\": \"now-" + (200 + i) + "d\", \"isRead\": 1}");
        }
        for (int i = 1; i <= 22; i++) {
            server.insert("tasks", "{\"taskId\": \"" + (stamp + i) + "\", \"departmentNo\": \"12010401\", \"taskTitle\": \"分页任务" + stamp + "-" + i + "\","
                    + " \"taskContent\": \"分页\", \"taskLevel\": \"一般\", \"taskLevelNum\": 3, \"endDate\": \"now+" + (300 + i) + "d\","
                    + " \"userIds\": [\"" + USER_ID + "\"]}");
        }

        MainActivity main = startApp();
        View messages = find(main.findViewById(R.id.rl_right), ActionButton.class, null);
        messages.performClick();
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        logIn(MOBILE, "123456");

        // message centre, from the home tab's message button
        messages.performClick();
        MessageActivity centre = next(main, MessageActivity.class);
        LazyLoadListView messageList = find(centre.getWindow().getDecorView(), LazyLoadListView.class, null);
        int mine = 0;
        for (JsonElement m : JsonParser.parseString(server.table("messages")).getAsJsonArray()) {
            mine += USER_ID.equals(m.getAsJsonObject().get("userId").getAsString()) ? 1 : 0;
        }
        scrollToEnd(messageList, mine);
        assertTrue(texts(messageList), texts(messageList).contains("分页消息" + stamp + "-14"));

        // the Tasks tab: its open tasks, counted in the header
        main.findViewById(R.id.tab_notice).performClick();
        TaskFragmentTotal tasks = (TaskFragmentTotal) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_NOTICE);
        final String pageTag = "android:switcher:" + R.id.view_pager + ":0";
        final Fragment[] open = new Fragment[1];
        final TaskFragmentTotal host = tasks;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                open[0] = host.getChildFragmentManager().findFragmentByTag(pageTag);
                return open[0] != null && open[0].getView() != null && texts(open[0].getView()).contains("个任务 | ")
                        && !texts(open[0].getView()).contains("共0个任务");
            }
        });
        String header = texts(open[0].getView());
        int count = Integer.parseInt(header.substring(header.indexOf("共") + 1, header.indexOf("个任务")));
        assertTrue(header, count >= 22);
        LazyLoadListView taskList = find(open[0].getView(), LazyLoadListView.class, null);
        scrollToEnd(taskList, count);
        assertTrue(texts(taskList), texts(taskList).contains("分页任务" + stamp + "-22"));
    }

    /** Scrolls the list to its last row again and again, as a user does, until all rows are in and it says so. */
    private static void scrollToEnd(final LazyLoadListView list, final int rows) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.setSelection(list.getCount() - 1);
                return loaded(list) >= rows && texts(list).contains("已加载全部");
            }
        });
        assertEquals(rows, loaded(list));
    }

    private static int loaded(LazyLoadListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }
}
