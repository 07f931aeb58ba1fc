package com.aldelin.volunteer.hexi;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.volunteer.hexi.service.EnterService;
import com.aldelin.volunteer.hexi.ui.activity.ClueDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.TaskDetailActivity;

import com.baidu.location.LocationClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home page: carousel, rolling notice and recommended list, and where their taps lead. */
public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsCarouselRollingNoticeAndRecommendsWhoseTapsOpenTheirTargets() {
        server.insert("recommends", "{\"id\": 1301, \"departmentNo\": \"120103\", \"belong\": \"见闻\", \"informationId\": 101,"
                + " \"title\": \"首页测试推荐的路灯见闻\", \"contentText\": \"路灯\", \"seq\": 9, \"createDate\": \"now\", \"redCount\": 0}");
        logIn("13800000001", "123456");
        final MainActivity main = startApp();
        final TextView roll = (TextView) main.findViewById(R.id.vertical_roll_text);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return roll.getText().toString().equals("关于开展文明城区创建志愿服务活动的通知")
                        || roll.getText().toString().equals("积分商城上线啦");
            }
        });

        // the carousel holds the area's four items; its 任务 item (the fourth by seq) opens the task
        final ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() == 4 * 3;
            }
        });
        pager.setCurrentItem(3, false);
        final View[] banner = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View page = pager.getChildAt(i);
                    if (Integer.valueOf(3).equals(page.getTag(R.id.index)) && ((ImageView) page).getDrawable() != null) {
                        banner[0] = page;
                    }
                }
                return banner[0] != null;
            }
        });
        banner[0].performClick();
        final TaskDetailActivity task = next(main, TaskDetailActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(task.getWindow().getDecorView()).contains("菜市场周边文明劝导");
            }
        });
        String shown = texts(task.getWindow().getDecorView());
        assertTrue(shown, shown.contains("早 7:00-9:00 在友谊路菜市场周边劝导占道经营。"));

        // the recommended clue of the area opens the clue
        ListView list = (ListView) main.findViewById(R.id.ptr_list_view);
        shownRow(list, "首页测试推荐的路灯见闻").findViewById(R.id.listitem).performClick();
        final ClueDetailActivity clue = next(main, ClueDetailActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(clue.getWindow().getDecorView()).contains("友谊路与永安道交口的路灯不亮");
            }
        });
    }

    /** With no area chosen yet, a connectivity change finds the area where the device is. */
    @Test
    public void aConnectivityChangeWithNoAreaSetsTheAreaWhereTheDeviceIs() {
        LocationClient.setMockLocation(39.12, 117.15, "天津市南开区长虹路", "天津市", "332", 40);
        try {
            final App app = App.getApplication();
            assertTrue(TextUtils.isEmpty(app.getAreaSpecialEntity().departmentNo));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            final Intent[] started = new Intent[1];
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    started[0] = Shadows.shadowOf(app).getNextStartedService();
                    return started[0] != null;
                }
            });
            assertEquals(EnterService.class.getName(), started[0].getComponent().getClassName());
            Robolectric.buildService(EnterService.class, started[0]).create().startCommand(0, 1);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "120104".equals(app.getAreaSpecialEntity().departmentNo);
                }
            });
            assertEquals("南开区", app.getAreaSpecialEntity().orgName);
        } finally {
            LocationClient.clearMockLocation();
        }
    }
}
