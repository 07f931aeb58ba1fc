package com.aldelin.volunteer.hexi;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.volunteer.hexi.ui.activity.LoginActivity;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.TaskDetailActivity;
import com.aldelin.volunteer.hexi.ui.fragment.TaskFragmentNew;
import com.aldelin.volunteer.hexi.ui.fragment.TaskFragmentTotal;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Tasks tab and a task's detail: replies, finishing it and its points. */
public class TaskTest extends AppTestBase {

    @Test
    public void tasksTabAsksForALoginThenShowsUnfinishedFinishedAndOverdueTasks() {
        String mobile = register("任务");
        MainActivity main = startApp();
        main.findViewById(R.id.tab_notice).performClick();
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        String id = logIn(mobile, "123456").getId();
        insertTask(id, "待办任务" + id, "now+3d", false);
        insertTask(id, "已办任务" + id, "now+2d", true);
        insertTask(id, "过期任务" + id, "now-1d", false);

        main.findViewById(R.id.tab_notice).performClick();
        settle(300);
        // each page as the user swipes to it through its tab
        String[] tabs = {"未完成", "已完成", "已超时"};
        String[] titles = {"待办任务" + id, "已办任务" + id, "过期任务" + id};
        for (int i = 0; i < tabs.length; i++) {
            tap(main.getWindow().getDecorView(), tabs[i]);
            final MainActivity screen = main;
            final int type = i;
            final String title = titles[i];
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return page(screen, type) != null && texts(page(screen, type)).contains(title);
                }
            });
            String shown = texts(page(main, i));
            for (String other : titles) {
                assertTrue(shown, other.equals(title) || !shown.contains(other));
            }
            assertTrue(shown, i != 0 || shown.contains("共1个任务"));
        }
    }

    @Test
    public void taskDetailShowsTwoRepliesAndFinishingAddsThePointsOfTheRule() {
        String mobile = register("任务");
        MainActivity main = startApp();
        final String id = logIn(mobile, "123456").getId();
        final String taskId = insertTask(id, "详情任务" + id, "now+3d", false);
        main.findViewById(R.id.tab_notice).performClick();
        final MainActivity screen0 = main;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page(screen0, 0) != null && texts(page(screen0, 0)).contains("详情任务" + id);
            }
        });
        View page = page(main, 0);
        ListView list = ((PtrLazyListView) page.findViewById(R.id.ptr_lazy_list_view)).getLazyLoadListView();
        list.performItemClick(null, 1, 0);
        final TaskDetailActivity detail = next(main, TaskDetailActivity.class);
        final View screen = detail.getWindow().getDecorView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(screen).contains("未完成") && texts(screen).contains("完成任务");
            }
        });

        final View replies = detail.findViewById(R.id.container);
        for (final String reply : new String[]{"第一条回复" + id, "第二条回复" + id}) {
            ((EditText) detail.findViewById(R.id.input_edit)).setText(reply);
            detail.findViewById(R.id.add_comment_btn).performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return texts(replies).contains(reply);
                }
            });
        }
        assertTrue(texts(replies).contains("第一条回复" + id));

        final long before = number(row("users", "id", id), "score");
        tap(screen, "完成任务");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(screen).contains("已完成");
            }
        });
        assertFalse(texts(screen).contains("完成任务"));
        // the rule of data.json: finishTask 10
        assertEquals(before + 10, number(row("users", "id", id), "score"));
        assertEquals(10, number(row("scoreDetails", "userId", id), "point"));
        assertEquals(id, row("tasks", "taskId", taskId).getAsJsonArray("finishedBy").get(0).getAsString());
    }

    // ------------------------------------------------------------ helpers

    private static int tasks;

    private static String insertTask(String userId, String title, String endDate, boolean finished) {
        String taskId = "13" + userId + (++tasks);
        server.insert("tasks", "{\"taskId\": \"" + taskId + "\", \"departmentNo\": \"12010301\", \"taskTitle\": \"" + title
                + "\", \"taskContent\": \"内容" + title + "\", \"taskLevel\": \"一般\", \"taskLevelNum\": 1, \"endDate\": \""
                + endDate + "\", \"userIds\": [\"" + userId + "\"]" + (finished ? ", \"finishedBy\": [\"" + userId + "\"]" : "") + "}");
        return taskId;
    }

    /** The view of the Tasks tab's page of the given type. */
    private static View page(MainActivity main, int type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TaskFragmentTotal && f.getChildFragmentManager().getFragments() != null) {
                for (Fragment p : f.getChildFragmentManager().getFragments()) {
                    if (p instanceof TaskFragmentNew && p.getArguments().getInt("type") == type) {
                        return p.getView();
                    }
                }
            }
        }
        return null;
    }

    private static long number(JsonObject o, String key) {
        return o.get(key).getAsLong();
    }
}
