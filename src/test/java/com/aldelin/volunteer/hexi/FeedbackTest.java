package com.aldelin.volunteer.hexi;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.aldelin.photopicker.PhotoGridActivity;
import com.aldelin.volunteer.hexi.ui.activity.BrowserActivity;
import com.aldelin.volunteer.hexi.ui.activity.FeedbackActivity;
import com.aldelin.volunteer.hexi.ui.activity.HisFeedBackListActivity;
import com.aldelin.volunteer.hexi.ui.activity.HisFeedBackListDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.LoginActivity;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.RegisterFirstActivity;
import com.aldelin.volunteer.hexi.ui.activity.RegisterSecondActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback with photos and the FAQ; feedback history and its reply. */
public class FeedbackTest extends AppTestBase {

    /** Registers a new volunteer from the login screen, as a new user does. */
    private static void register(LoginActivity login, String mobile, String password) {
        login.findViewById(R.id.registe_btn).performClick();
        RegisterFirstActivity first = next(login, RegisterFirstActivity.class);
        type(first, R.id.registe_name, "冯晓雪");
        type(first, R.id.id_num, "120103199506153016");
        type(first, R.id.registe_number, mobile);
        type(first, R.id.registe_password, password);
        pick(first.findViewById(R.id.user_edu), null);
        pick(first.findViewById(R.id.user_political_status), null);
        first.findViewById(R.id.next).performClick();
        final RegisterSecondActivity second = next(first, RegisterSecondActivity.class);
        pick(second.findViewById(R.id.user_work_industry), null);
        pick(second.findViewById(R.id.user_industry_organization), null);
        pick(second.findViewById(R.id.area_layout), null);
        pick(second.findViewById(R.id.street_layout), null);
        second.findViewById(R.id.party).performClick();
        second.findViewById(R.id.registe).performClick();
        waitForFinish(second);
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, connection.getResponseCode());
        return connection;
    }

    @Test
    public void feedbackWithTwoPhotosIsStoredAndEmptyTextIsRefused() throws Exception {
        String mobile = newMobile();
        mediaStore(photo("u47-a.jpg", 0xFF3366CC), photo("u47-b.jpg", 0xFFCC6633));

        MainActivity main = startApp();
        main.findViewById(R.id.tab_personal).performClick();
        main.findViewById(R.id.feedback).performClick();
        register(next(main, LoginActivity.class), mobile, "u47pass");
        logIn(mobile, "u47pass");
        main.findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = next(main, FeedbackActivity.class);
        View screen = feedback.getWindow().getDecorView();

        // the FAQ page of the server
        feedback.findViewById(R.id.tv_question).performClick();
        String faq = next(feedback, BrowserActivity.class).getIntent().getStringExtra("url");
        assertTrue(new Scanner(open(faq).getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("常见问题"));

        // two photos from the device, through the photo picker
        final RecyclerView attach = (RecyclerView) feedback.findViewById(R.id.recyclerviwe_attach);
        attach.getChildAt(0).findViewById(R.id.image_view).performClick();
        ShadowActivity.IntentForResult request = shadowOf(feedback).getNextStartedActivityForResult();
        PhotoGridActivity picker = Robolectric.buildActivity(PhotoGridActivity.class, request.intent).setup().get();
        final GridView grid = (GridView) picker.findViewById(com.aldelin.mobilelibrary.R.id.photo_grid);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
            }
        });
        for (int i = 1; i < 3; i++) {
            grid.getAdapter().getView(i, null, grid).findViewById(com.aldelin.mobilelibrary.R.id.check).performClick();
        }
        picker.findViewById(com.aldelin.mobilelibrary.R.id.finish_button).performClick();
        shadowOf(feedback).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(3, attach.getAdapter().getItemCount());

        // blank text: 提交 stays off and is refused
        View commit = find(screen, "提交");
        while (!commit.hasOnClickListeners()) {
            commit = (View) commit.getParent();
        }
        type(feedback, R.id.content, "   ");
        assertFalse(commit.isEnabled());
        commit.performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        final String advice = "建议路口加装路灯 " + mobile;
        type(feedback, R.id.content, advice);
        assertTrue(commit.isEnabled());
        commit.performClick();
        final FeedbackActivity sent = feedback;
        waitForFinish(sent);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = null;
        for (JsonElement row : JsonParser.parseString(server.table("feedbacks")).getAsJsonArray()) {
            if (advice.equals(row.getAsJsonObject().get("advice").getAsString())) {
                stored = row.getAsJsonObject();
            }
        }
        assertEquals(mobile, stored.get("mobile").getAsString());
        assertEquals(2, stored.getAsJsonArray("files").size());
        for (JsonElement file : stored.getAsJsonArray("files")) {
            InputStream in = open(server.baseUrl() + "/" + file.getAsString()).getInputStream();
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void historyListsMyFeedbackAndTheDetailShowsTheReply() {
        String advice = "小区门口雨后积水 " + System.nanoTime();
        server.insert("feedbacks", "{\"id\": 48001, \"mobile\": \"13800000003\", \"advice\": \"" + advice + "\","
                + " \"createDate\": \"now-3d\", \"isReply\": \"1\", \"replyContent\": \"已通知排水部门疏通。\","
                + " \"replyDate\": \"now-1d\", \"files\": [\"images/blue.png\"]}");
        MainActivity main = startApp();
        logIn("13800000003", "123456");
        main.findViewById(R.id.tab_personal).performClick();
        main.findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = next(main, FeedbackActivity.class);
        feedback.findViewById(R.id.tv_hisfeed).performClick();
        HisFeedBackListActivity history = next(feedback, HisFeedBackListActivity.class);
        tapWhenShown(history.getWindow().getDecorView(), advice);
        HisFeedBackListDetailActivity detail = next(history, HisFeedBackListDetailActivity.class);
        final View screen = detail.getWindow().getDecorView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(screen, "已通知排水部门疏通。") != null;
            }
        });
        assertTrue(texts(screen).contains(advice));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.image_1).getVisibility());
    }
}
