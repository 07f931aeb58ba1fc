package com.aldelin.volunteer.hexi;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.volunteer.hexi.ui.activity.ChoiceHtmlDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.ChoiceImageDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.ChoiceListActivity;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.NoticeActivity;
import com.aldelin.volunteer.hexi.ui.activity.NoticeDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.NoticeListActivity;
import com.aldelin.volunteer.hexi.ui.activity.OperationNoticeDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Announcements, operation notices and the weekly selection: lists and details. */
public class NoticeTest extends AppTestBase {

    @Test
    public void announcementsListAndDetailAndADeletedOneSaysSo() {
        server.insert("notices", "{\"id\": 1401, \"infoType\": 4, \"departmentNo\": \"120103\", \"title\": \"公告测试：社区义诊\","
                + " \"contentText\": \"<p>周六上午社区义诊。</p>\", \"publishDate\": \"now\"}");
        server.insert("notices", "{\"id\": 1402, \"infoType\": 4, \"departmentNo\": \"120103\", \"title\": \"公告测试：将撤下的通知\","
                + " \"contentText\": \"<p>将被撤下。</p>\", \"publishDate\": \"now\"}");
        MainActivity main = startApp();
        main.findViewById(R.id.module_propaganda).performClick();
        NoticeListActivity notices = next(main, NoticeListActivity.class);
        ListView list = ((PtrLazyListView) notices.findViewById(R.id.ptr_lazy_list_view)).getLazyLoadListView();

        tapRow(list, "公告测试：社区义诊");
        final NoticeDetailActivity detail = next(notices, NoticeDetailActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "公告测试：社区义诊".equals(((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
            }
        });

        server.remove("notices", "id", "1402");
        tapRow(list, "公告测试：将撤下的通知");
        final NoticeDetailActivity deleted = next(notices, NoticeDetailActivity.class);
        waitForFinish(deleted);
        assertEquals("该信息已被删除", ShadowToast.getTextOfLatestToast());
        settle(100);
        String shown = texts(list);
        assertFalse(shown, shown.contains("公告测试：将撤下的通知"));
        assertTrue(shown, shown.contains("公告测试：社区义诊"));
    }

    @Test
    public void theRollingNoticeLeadsToOperationNoticesAndTheirDetail() {
        server.insert("operationNotices", "{\"id\": 1501, \"noticeType\": 1, \"departmentNo\": \"120103\", \"orgName\": \"河西区\","
                + " \"title\": \"运营公告测试：积分兑换延期\", \"contentText\": \"<p>兑换延期一周。</p><p><embed src=\\\"videos/week.mp4\\\"></p>\", \"listContentText\": \"兑换延期一周\","
                + " \"publishDate\": \"now\", \"userName\": \"管理员\", \"homePageShow\": 0}");
        MainActivity main = startApp();
        main.findViewById(R.id.vertical_roll_text).performClick();
        NoticeActivity notices = next(main, NoticeActivity.class);
        ListView list = ((PtrLazyListView) notices.findViewById(R.id.ptr_lazy_list_view)).getLazyLoadListView();
        tapRow(list, "运营公告测试：积分兑换延期");
        final OperationNoticeDetailActivity detail = next(notices, OperationNoticeDetailActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "运营公告测试：积分兑换延期".equals(((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
            }
        });
        // the video, which sets no size, gets the player's controls
        assertTrue(Shadows.shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
                .contains("<video controls controlsList="));
    }

    @Test
    public void weeklySelectionOpensItsHtmlAndImageEntries() {
        server.insert("weeklySelections", "{\"id\": 2901, \"departmentNo\": \"120103\", \"caseType\": \"1\", \"title\": \"精选测试：网页案例\","
                + " \"caseUrl\": \"https://volunteer.example/story/2901\", \"caseImgUrl\": \"images/red.png\", \"startTime\": \"now\"}");
        server.insert("weeklySelections", "{\"id\": 2902, \"departmentNo\": \"120103\", \"caseType\": \"2\", \"title\": \"精选测试：图片案例\","
                + " \"caseImgUrl\": \"images/purple.png\", \"startTime\": \"now\"}");
        startApp();
        ChoiceListActivity choices = Robolectric.buildActivity(ChoiceListActivity.class,
                new Intent(App.getApplication(), ChoiceListActivity.class)).setup().get();
        ListView list = ((PtrLazyListView) choices.findViewById(R.id.ptr_lazy_list_view)).getLazyLoadListView();

        tapRow(list, "精选测试：网页案例");
        ChoiceHtmlDetailActivity html = next(choices, ChoiceHtmlDetailActivity.class);
        assertTrue(texts(html.getWindow().getDecorView()).contains("精选测试：网页案例"));
        assertEquals("https://volunteer.example/story/2901",
                Shadows.shadowOf((WebView) html.findViewById(R.id.webview)).getLastLoadedUrl());

        tapRow(list, "精选测试：图片案例");
        final ChoiceImageDetailActivity image = next(choices, ChoiceImageDetailActivity.class);
        assertEquals("精选测试：图片案例", ((TextView) image.findViewById(R.id.tv_title)).getText().toString());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) image.findViewById(R.id.iv_image)).getDrawable() != null;
            }
        });
    }
}
