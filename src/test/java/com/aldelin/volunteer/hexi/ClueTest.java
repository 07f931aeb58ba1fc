package com.aldelin.volunteer.hexi;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.photopicker.Photo;
import com.aldelin.photopicker.PhotoGridActivity;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.User;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.UserResponse;
import com.aldelin.volunteer.hexi.ui.activity.AddClueActivity;
import com.aldelin.volunteer.hexi.ui.activity.ChooseLocationActivity;
import com.aldelin.volunteer.hexi.ui.activity.ClueDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.RepeatClueActivity;
import com.aldelin.volunteer.hexi.ui.activity.ReportActivity;
import com.aldelin.volunteer.hexi.ui.activity.ClueThemeListActivity;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.PublishChooseActivity;
import com.aldelin.volunteer.hexi.ui.activity.TopicActivity;
import com.baidu.location.LocationClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bigkoo.pickerview.OptionsPickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Clues (见闻): browsing by theme, reporting, the detail, rating and resubmitting, the operations. */
public class ClueTest extends AppTestBase {

    @Test
    public void browseCluesByTheme() {
        MainActivity main = startApp();
        logIn("13800000001", "123456");
        main.findViewById(R.id.module_my_clue).performClick();
        final TopicActivity topics = next(main, TopicActivity.class);
        assertEquals("见闻", topics.getTitle().toString());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(topics.getWindow().getDecorView()).contains("最新 | 环境卫生 | 交通出行 | 文明养犬 | ");
            }
        });
        final ViewPager pager = (ViewPager) topics.findViewById(R.id.view_pager);
        tab(topics, "交通出行").performClick();
        assertEquals(2, pager.getCurrentItem());
        String shown = rows(list(page(pager)));
        assertTrue(shown, shown.contains("# 交通出行 # 友谊路与永安道交口的路灯不亮"));
        assertFalse(shown, shown.contains("垃圾桶"));

        // from the 最新 list, a clue's # theme # opens that theme's list
        tab(topics, "最新").performClick();
        ListView latest = list(page(pager));
        TextView content = null;
        for (int i = 0; content == null; i++) {
            TextView view = (TextView) data(latest).getView(i, null, latest).findViewById(R.id.content);
            content = view.getText().toString().startsWith("# ") ? view : null;
        }
        String name = content.getText().toString().split(" # ")[0].substring(2);
        ((Spanned) content.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(content);
        final ClueThemeListActivity theme = next(topics, ClueThemeListActivity.class);
        assertEquals(name, theme.getTitle().toString());
        final String card = content.getText().toString().substring(("# " + name + " # ").length());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list(theme.getWindow().getDecorView())).contains(card);
            }
        });
        for (String row : rows(list(theme.getWindow().getDecorView())).split("\n")) {
            assertTrue(row, row.contains(String.format(theme.getString(R.string.theme_link_format), name)));
        }
    }

    @Test
    public void reportAClueWithAPhotoAPlaceAndATheme() throws Exception {
        MainActivity main = startApp();
        String mobile = register();
        logIn(mobile, "123456");
        String photo = mediaStoreImage();
        main.findViewById(R.id.edit_information).performClick();
        PublishChooseActivity choose = next(main, PublishChooseActivity.class);
        choose.findViewById(R.id.add_clue).performClick();
        final AddClueActivity add = next(choose, AddClueActivity.class);

        tap(add, "发布");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        String text = "见闻" + mobile + "：永安道路灯又坏了";
        ((EditText) add.findViewById(R.id.content)).setText(text);
        choosePlace(add);
        // the place's themes, hot ones marked
        View hot = theme((RecyclerView) add.findViewById(R.id.recyclerviwe_theme), "环境卫生");
        assertEquals(View.VISIBLE, ((View) hot.getParent()).findViewById(R.id.hot).getVisibility());
        View theme = theme((RecyclerView) add.findViewById(R.id.recyclerviwe_theme), "交通出行");
        assertEquals(View.GONE, ((View) theme.getParent()).findViewById(R.id.hot).getVisibility());
        theme.performClick();
        add.findViewById(R.id.clue_type).performClick();
        pickFirstOption("环境卫生");
        pickPhoto(add, (RecyclerView) add.findViewById(R.id.recyclerviwe_attach), photo);
        tap(add, "发布");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.module_my_clue).performClick();
        final TopicActivity topics = next(main, TopicActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(topics.getWindow().getDecorView(), "交通出行") != null;
            }
        });
        tab(topics, "交通出行").performClick();
        View row = row(list(page((ViewPager) topics.findViewById(R.id.view_pager))), text);
        assertTrue(texts(row), texts(row).contains("# 交通出行 # " + text));
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_1).getVisibility());
    }

    @Test
    public void readAClueCommentReplyAndPraise() {
        MainActivity main = startApp();
        String poster = register();
        String reader = register();
        logIn(poster, "123456");
        String text = "见闻" + poster + "：小区门口积水";
        report(main, text);
        logIn(reader, "123456");

        final ClueDetailActivity detail = openClue(main, text);
        assertTrue(texts(detail.findViewById(R.id.content)).contains(text));
        final TextView comments = (TextView) detail.findViewById(R.id.public_comment_btn);
        assertEquals("评论 0", comments.getText().toString());
        comments.performClick();
        EditText input = (EditText) detail.findViewById(R.id.input_edit);
        input.setText("这里确实积水很深");
        detail.findViewById(R.id.add_comment_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "评论 1".equals(comments.getText().toString());
            }
        });
        // a tap on one's comment offers to reply to it
        final ListView list = (ListView) ((FragmentPagerAdapter) ((ViewPager) detail.findViewById(R.id.view_pager))
                .getAdapter()).getItem(1).getView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).contains("这里确实积水很深");
            }
        });
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.reply_comment).performClick();
        settle(400);
        assertTrue(String.valueOf(input.getHint()), String.valueOf(input.getHint()).contains("测试" + reader.substring(7)));
        input.setText("补充：雨后更严重");
        detail.findViewById(R.id.add_comment_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "评论 2".equals(comments.getText().toString()) && rows(list).contains("补充：雨后更严重");
            }
        });
        assertEquals("1", field(server.table("comments"), "contentText", "补充：雨后更严重", "commentType"));

        final TextView praise = (TextView) detail.findViewById(R.id.praise_btn);
        assertEquals("赞 0", praise.getText().toString());
        praise.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "赞 1".equals(praise.getText().toString());
            }
        });
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateTheHandlingOfOnesClueBeforeLeaving() {
        MainActivity main = startApp();
        String mobile = register();
        User user = logIn(mobile, "123456");
        String text = handledClue(user);

        final ClueDetailActivity detail = openClue(main, text);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(detail.getWindow().getDecorView()).contains("已转交市政部门，积水已排除。");
            }
        });
        // leaving is held by a rating dialog until a score is given
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(detail.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        find(dialog.getWindow().getDecorView(), detail.getString(R.string.commit)).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        assertEquals("评分成功", ShadowToast.getTextOfLatestToast());
        assertEquals("4", field(server.table("clues"), "contentText", text, "score"));
    }

    @Test
    public void resubmitOnesHandledClue() {
        MainActivity main = startApp();
        String mobile = register();
        User user = logIn(mobile, "123456");
        String text = handledClue(user);

        final ClueDetailActivity detail = openClue(main, text);
        final ListView official = (ListView) ((FragmentPagerAdapter) ((ViewPager) detail.findViewById(R.id.view_pager))
                .getAdapter()).getItem(0).getView();
        final View footer = official.getAdapter().getView(official.getAdapter().getCount() - 1, null, official);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return footer.findViewById(R.id.clue_repeat_layout).getVisibility() == View.VISIBLE;
            }
        });
        footer.findViewById(R.id.clue_repeat).performClick();
        final RepeatClueActivity again = next(detail, RepeatClueActivity.class);
        assertTrue(texts(again.getWindow().getDecorView()).contains(text));
        ((EditText) again.findViewById(R.id.append_content)).setText("积水又出现了，请再处理");
        tap(again, "发布");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.isFinishing();
            }
        });

        final ClueDetailActivity shown = openClue(main, text);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(shown.findViewById(R.id.append1)).contains("积水又出现了，请再处理");
            }
        });
    }

    @Test
    public void followReportAndDeleteClues() {
        MainActivity main = startApp();
        String poster = register();
        String reader = register();
        logIn(poster, "123456");
        String text = "见闻" + poster + "：人行道地砖松动";
        report(main, text);

        // another's clue: follow, unfollow, report
        logIn(reader, "123456");
        TopicActivity topics = latest(main);
        operate(topics, text, "关注");
        waitFor(toast("关注成功"));
        operate(topics, text, "取消关注");
        waitFor(toast("已取消关注"));
        Dialog sheet = operate(topics, text, null);
        assertEquals(View.GONE, sheet.findViewById(R.id.delete).getVisibility());
        sheet.findViewById(R.id.report).performClick();
        ReportActivity report = next(topics, ReportActivity.class);
        ((RadioButton) report.findViewById(R.id.radio_button1)).setChecked(true);
        report.findViewById(R.id.tv_submit).performClick();
        waitFor(toast("举报成功"));
        String id = field(server.table("clues"), "contentText", text, "id");
        assertEquals("2", field(server.table("reports"), "infoId", id, "reportType"));

        // one's own clue: no report, delete
        logIn(poster, "123456");
        topics = latest(main);
        sheet = operate(topics, text, null);
        assertEquals(View.GONE, sheet.findViewById(R.id.report).getVisibility());
        sheet.findViewById(R.id.delete).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitFor(toast("删除成功"));
        assertEquals("1", field(server.table("clues"), "contentText", text, "delState"));
        assertFalse(rows(list(page((ViewPager) topics.findViewById(R.id.view_pager)))).contains(text));
    }

    // ------------------------------------------------------------------ helpers

    /** Home, 见闻: the theme tabs on the 最新 list. */
    static TopicActivity latest(MainActivity main) {
        main.findViewById(R.id.module_my_clue).performClick();
        TopicActivity topics = next(main, TopicActivity.class);
        page((ViewPager) topics.findViewById(R.id.view_pager));
        return topics;
    }

    /** The "…" of the clue's card in the list: its sheet, with the named choice tapped if given. */
    static Dialog operate(TopicActivity topics, String text, String choice) {
        ListView list = list(page((ViewPager) topics.findViewById(R.id.view_pager)));
        row(list, text).findViewById(R.id.operation_button).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        if (choice != null) {
            TextView concern = (TextView) sheet.findViewById(R.id.concern);
            assertEquals(choice, concern.getText().toString());
            concern.performClick();
        }
        return sheet;
    }

    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /** One's clue that the officials have handled (their side: state 2 and a reply), as the server then holds it. */
    static String handledClue(User user) {
        long id = 0;
        for (JsonElement e : JsonParser.parseString(server.table("clues")).getAsJsonArray()) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsLong() + 1);
        }
        String text = "见闻" + user.getMobile() + "：路口积水";
        server.insert("clues", "{\"id\": " + id + ", \"userId\": \"" + user.getId() + "\", \"departmentNo\": \"12010301\","
                + " \"type\": \"环境卫生\", \"contentText\": \"" + text + "\", \"address\": \"河西区友谊路\","
                + " \"baiduX\": 117.2241, \"baiduY\": 39.1102, \"x\": 117.2178, \"y\": 39.1040,"
                + " \"publishDate\": \"now\", \"reSubmitDate\": \"now\", \"views\": 0, \"state\": 2}");
        server.insert("officialReplies", "{\"id\": " + (9000000 + id) + ", \"infoType\": 0, \"informationId\": " + id + ","
                + " \"userName\": \"河西区城管委\", \"officialreply\": \"已转交市政部门，积水已排除。\", \"createDate\": \"now\"}");
        return text;
    }

    /** The label of a theme that a post's theme grid offers, bound by the grid's adapter (its listener set). */
    @SuppressWarnings("unchecked")
    static View theme(RecyclerView grid, String name) {
        RecyclerView.Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View label = find(holder.itemView, name);
            if (label != null) {
                return label;
            }
        }
        throw new AssertionError("no theme " + name);
    }

    /** A field of the row of a server table (JSON array) whose key has the value, as text. */
    static String field(String table, String key, String value, String name) {
        for (JsonElement e : JsonParser.parseString(table).getAsJsonArray()) {
            JsonObject row = e.getAsJsonObject();
            if (row.has(key) && value.equals(row.get(key).getAsString())) {
                return row.has(name) ? row.get(name).getAsString() : null;
            }
        }
        throw new AssertionError("no " + key + "=" + value);
    }

    /** Reports a clue through the publish button: text, the device's place, the first type. */
    static void report(MainActivity main, String text) {
        main.findViewById(R.id.edit_information).performClick();
        PublishChooseActivity choose = next(main, PublishChooseActivity.class);
        choose.findViewById(R.id.add_clue).performClick();
        final AddClueActivity add = next(choose, AddClueActivity.class);
        ((EditText) add.findViewById(R.id.content)).setText(text);
        choosePlace(add);
        add.findViewById(R.id.clue_type).performClick();
        pickFirstOption("环境卫生");
        tap(add, "发布");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
    }

    /** Home, 见闻, the 最新 list, the clue's card: its detail, loaded. */
    static ClueDetailActivity openClue(MainActivity main, String text) {
        main.findViewById(R.id.module_my_clue).performClick();
        TopicActivity topics = next(main, TopicActivity.class);
        ListView list = list(page((ViewPager) topics.findViewById(R.id.view_pager)));
        row(list, text).findViewById(R.id.root_view).performClick();
        final ClueDetailActivity detail = next(topics, ClueDetailActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.public_comment_btn) != null;
            }
        });
        return detail;
    }

    /** A fresh account (the app's registration call), so posting changes no seeded user. */
    static String register() {
        final String mobile = String.format("139%08d", System.nanoTime() / 1000 % 100000000L);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("name", "测试" + mobile.substring(7));
        params.put("password", StringUtils.md5("123456"));
        params.put("registryOrgId", "98411");
        final boolean[] done = {false};
        API.register(null, params, new SimpleResponseListener<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response) {
                done[0] = response.isSuccess();
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        return mobile;
    }

    /** The paths the device's media store lists (one album). */
    static final List<String> media = new ArrayList<String>();

    /** The device's media store of images, as the photo picker queries it. */
    public static class MediaStoreProvider extends ContentProvider {
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : media) {
                cursor.addRow(Arrays.asList(projection).contains("bucket_id")
                        ? new Object[]{1, 7, "Camera", path} : new Object[]{path});
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A photo taken on the device, listed by its media store. */
    static String mediaStoreImage() throws Exception {
        File file = new File(App.getApplication().getExternalFilesDir(null), "DCIM/photo" + System.nanoTime() + ".jpg");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 144, 255));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        media.clear();
        media.add(file.getAbsolutePath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        return file.getAbsolutePath();
    }

    /** Taps the add tile of a post's photos, checks the photo in the picker and finishes. */
    static void pickPhoto(Activity post, RecyclerView attach, String photo) {
        attach.getChildAt(0).findViewById(R.id.image_view).performClick();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(post).getNextStartedActivityForResult();
        final PhotoGridActivity picker = Robolectric.buildActivity(PhotoGridActivity.class, request.intent).setup().get();
        final GridView grid = (GridView) picker.findViewById(com.aldelin.mobilelibrary.R.id.photo_grid);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
            }
        });
        assertEquals(photo, ((Photo) grid.getAdapter().getItem(1)).imgPath);
        grid.getAdapter().getView(1, null, grid).findViewById(com.aldelin.mobilelibrary.R.id.check).performClick();
        picker.findViewById(com.aldelin.mobilelibrary.R.id.finish_button).performClick();
        Shadows.shadowOf(post).receiveResult(request.intent, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
        settle(100);
    }

    /** Opens the place chooser, takes the device's position and confirms it. */
    static void choosePlace(Activity post) {
        LocationClient.setMockLocation(39.1102, 117.2241, "河西区友谊路与永安道交口", "天津市", "332", 30);
        post.findViewById(R.id.choose_location).performClick();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(post).getNextStartedActivityForResult();
        final ChooseLocationActivity place = Robolectric.buildActivity(ChooseLocationActivity.class, request.intent).setup().get();
        final EditText key = (EditText) place.findViewById(R.id.search_key);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return key.getText().length() > 0;
            }
        });
        place.findViewById(R.id.confirm).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return place.isFinishing();
            }
        });
        LocationClient.clearMockLocation();
        Shadows.shadowOf(post).receiveResult(request.intent, Shadows.shadowOf(place).getResultCode(),
                Shadows.shadowOf(place).getResultIntent());
        settle(100);
    }

    /** Confirms the options picker that is showing, on its first option (the given one). */
    static void pickFirstOption(String option) {
        final OptionsPickerView[] picker = {null};
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof OptionsPickerView && dialog.isShowing()) {
                        picker[0] = (OptionsPickerView) dialog;
                    }
                }
                return picker[0] != null;
            }
        });
        View root = picker[0].getWindow().getDecorView();
        assertEquals(option, find(root, NumberPicker.class).getDisplayedValues()[0]);
        find(root, "确定").performClick();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the button that shows the text (or the nearest clickable view holding it). */
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + texts(activity.getWindow().getDecorView()));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The tab of the theme tabs with the given title. */
    static View tab(Activity activity, String title) {
        View found = find(activity.getWindow().getDecorView(), title);
        if (found == null) {
            throw new AssertionError("no tab " + title);
        }
        return found;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of the page the pager shows, once its list has loaded. */
    static View page(final ViewPager pager) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        final View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return data(list(view)) != null && data(list(view)).getCount() > 0;
            }
        });
        return view;
    }

    /** The list of a PtrLazyListView in the tree. */
    static ListView list(View view) {
        if (view instanceof PtrLazyListView) {
            return ((PtrLazyListView) view).getLazyLoadListView();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = list(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The adapter of a list's own rows (without its header and footer views). */
    static ListAdapter data(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The texts of every row of a list, each bound afresh by its adapter. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        ListAdapter adapter = data(list);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            sb.append(texts(adapter.getView(i, null, list))).append('\n');
        }
        return sb.toString();
    }

    /** The row of a list that shows the text, bound afresh (its listeners set). */
    static View row(ListView list, String text) {
        ListAdapter adapter = data(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row with " + text + " in " + rows(list));
    }
}
