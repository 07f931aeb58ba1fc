package com.aldelin.volunteer.hexi;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.aldelin.photopicker.PhotoGridActivity;
import com.aldelin.volunteer.hexi.ui.activity.BrowserActivity;
import com.aldelin.volunteer.hexi.ui.activity.FeedbackActivity;
import com.aldelin.volunteer.hexi.ui.activity.HisFeedBackListActivity;
import com.aldelin.volunteer.hexi.ui.activity.HisFeedBackListDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.LoginActivity;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.RegisterFirstActivity;
import com.aldelin.volunteer.hexi.ui.activity.RegisterSecondActivity;
import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** U47 feedback with photos and the FAQ; U48 feedback history and its reply. */
public class FeedbackTest extends AppTestBase {

    /** The device's media store: the photos on the device, one album. */
    public static class MediaStore extends ContentProvider {
        static final List<String> photos = new ArrayList<String>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String photo : photos) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = "_data".equals(projection[i]) ? photo : projection[i].startsWith("count") ? photos.size()
                            : "bucket_id".equals(projection[i]) ? 1 : "Camera";
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The text view showing exactly this text, or null. */
    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the text on screen, then taps it: the clickable view around it, or its list row. */
    static void tap(final View root, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(root, text) != null;
            }
        });
        View v = find(root, text);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
    }

    /** Waits until the activity has started one of this type (answers come later), then follows it. */
    static <T extends Activity> T follow(final Activity from, final Class<T> type) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent started = shadowOf(from).peekNextStartedActivity();
                return started != null && started.getComponent() != null
                        && type.getName().equals(started.getComponent().getClassName());
            }
        });
        return next(from, type);
    }

    /** Opens the picker dialog of a field and takes its first option. */
    private static void pick(View field) {
        final Dialog before = ShadowDialog.getLatestDialog();
        field.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != before && latest instanceof OptionsPickerView && latest.isShowing();
            }
        });
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Registers a new volunteer from the login screen, as a new user does. */
    private static void register(LoginActivity login, String mobile, String password) {
        login.findViewById(R.id.registe_btn).performClick();
        RegisterFirstActivity first = next(login, RegisterFirstActivity.class);
        type(first, R.id.registe_name, "冯晓雪");
        type(first, R.id.id_num, "120103199506153016");
        type(first, R.id.registe_number, mobile);
        type(first, R.id.registe_password, password);
        pick(first.findViewById(R.id.user_edu));
        pick(first.findViewById(R.id.user_political_status));
        first.findViewById(R.id.next).performClick();
        final RegisterSecondActivity second = next(first, RegisterSecondActivity.class);
        pick(second.findViewById(R.id.user_work_industry));
        pick(second.findViewById(R.id.user_industry_organization));
        pick(second.findViewById(R.id.area_layout));
        pick(second.findViewById(R.id.street_layout));
        second.findViewById(R.id.party).performClick();
        second.findViewById(R.id.registe).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return second.isFinishing();
            }
        });
    }

    private static String photo(String name, int color) throws Exception {
        File file = new File(App.getApplication().getExternalFilesDir(null), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, connection.getResponseCode());
        return connection;
    }

    @Test
    public void feedbackWithTwoPhotosIsStoredAndEmptyTextIsRefused() throws Exception {
        String mobile = String.format("139%08d", System.nanoTime() % 100000000L);
        MediaStore.photos.clear();
        MediaStore.photos.add(photo("u47-a.jpg", 0xFF3366CC));
        MediaStore.photos.add(photo("u47-b.jpg", 0xFFCC6633));
        Robolectric.setupContentProvider(MediaStore.class, "media");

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

        final String advice = "U47 建议路口加装路灯 " + mobile;
        type(feedback, R.id.content, advice);
        assertTrue(commit.isEnabled());
        commit.performClick();
        final FeedbackActivity sent = feedback;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent.isFinishing();
            }
        });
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
        String advice = "U48 小区门口雨后积水 " + System.nanoTime();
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
        tap(history.getWindow().getDecorView(), advice);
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
