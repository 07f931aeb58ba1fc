package com.aldelin.volunteer.hexi;

import android.app.Dialog;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.aldelin.mobilelibrary.widget.EmptyView;
import com.aldelin.volunteer.hexi.api.entity.User;
import com.aldelin.volunteer.hexi.ui.activity.AddClueActivity;
import com.aldelin.volunteer.hexi.ui.activity.ClueDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.RepeatClueActivity;
import com.aldelin.volunteer.hexi.ui.activity.ReportActivity;
import com.aldelin.volunteer.hexi.ui.activity.ClueThemeListActivity;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.PublishChooseActivity;
import com.aldelin.volunteer.hexi.ui.activity.TopicActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

        // the themes fail to load: the 最新 page alone, no longer covered by the loading view
        unserved = "findThemeContentByDepartmentNo";
        main.findViewById(R.id.module_my_clue).performClick();
        final TopicActivity latestOnly = next(main, TopicActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewPager) latestOnly.findViewById(R.id.view_pager)).getAdapter() != null;
            }
        });
        assertEquals(1, ((ViewPager) latestOnly.findViewById(R.id.view_pager)).getAdapter().getCount());
        View cover = ((ViewGroup) latestOnly.findViewById(R.id.view_container).getParent()).getChildAt(1);
        assertTrue(cover instanceof EmptyView && cover.getVisibility() != View.VISIBLE);
        latestOnly.finish();
        unserved = null;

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
        String mobile = register("测试");
        logIn(mobile, "123456");
        String photo = devicePhoto();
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
        assertEquals("环境卫生", pick(add.findViewById(R.id.clue_type), null).getDisplayedValues()[0]);
        pickPhoto(add, (RecyclerView) add.findViewById(R.id.recyclerviwe_attach), photo);
        tap(add, "发布");
        waitForFinish(add);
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
        String poster = register("测试");
        String reader = register("测试");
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
        assertEquals("1", field("comments", "contentText", "补充：雨后更严重", "commentType"));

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
        String mobile = register("测试");
        User user = logIn(mobile, "123456");
        String rated = handledClue(user, "井盖松动");
        String text = handledClue(user, "路口积水");

        // rated on the page: re-handling is no longer offered, and leaving is free
        ClueDetailActivity page = openClue(main, rated);
        ListView handling = handling(page);
        View header = handling.getAdapter().getView(0, null, handling);
        View footer = handling.getAdapter().getView(handling.getAdapter().getCount() - 1, null, handling);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.clue_repeat_layout).getVisibility());
        ((RatingBar) header.findViewById(R.id.clue_evaluate_ratingbar)).setRating(5);
        header.findViewById(R.id.clue_evaluate_submit).performClick();
        waitForToast("评分成功");
        assertEquals(View.GONE, footer.findViewById(R.id.clue_repeat_layout).getVisibility());
        assertEquals("5", field("clues", "contentText", rated, "score"));
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());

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
        waitForFinish(detail);
        assertEquals("评分成功", ShadowToast.getTextOfLatestToast());
        assertEquals("4", field("clues", "contentText", text, "score"));
    }

    @Test
    public void resubmitOnesHandledClue() {
        MainActivity main = startApp();
        String mobile = register("测试");
        User user = logIn(mobile, "123456");
        String text = handledClue(user, "路口积水");

        final ClueDetailActivity detail = openClue(main, text);
        ListView official = handling(detail);
        View footer = official.getAdapter().getView(official.getAdapter().getCount() - 1, null, official);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.clue_repeat_layout).getVisibility());
        footer.findViewById(R.id.clue_repeat).performClick();
        final RepeatClueActivity again = next(detail, RepeatClueActivity.class);
        assertTrue(texts(again.getWindow().getDecorView()).contains(text));
        ((EditText) again.findViewById(R.id.append_content)).setText("积水又出现了，请再处理");
        tap(again, "发布");
        waitForFinish(again);

        final ClueDetailActivity shown = openClue(main, text);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(shown.findViewById(R.id.append1)).contains("积水又出现了，请再处理");
            }
        });
        // the re-handling is pending: nothing to rate or resubmit, and leaving is free
        official = handling(shown);
        View header = official.getAdapter().getView(0, null, official);
        footer = official.getAdapter().getView(official.getAdapter().getCount() - 1, null, official);
        assertEquals(View.GONE, header.findViewById(R.id.clue_evaluate_layout).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.clue_repeat_layout).getVisibility());
        shown.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shown.isFinishing());
    }

    @Test
    public void followReportAndDeleteClues() {
        MainActivity main = startApp();
        String poster = register("测试");
        String reader = register("测试");
        logIn(poster, "123456");
        String text = "见闻" + poster + "：人行道地砖松动";
        report(main, text);

        // another's clue: follow, unfollow, report
        logIn(reader, "123456");
        TopicActivity topics = latest(main);
        operate(topics, text, "关注");
        waitForToast("关注成功");
        operate(topics, text, "取消关注");
        waitForToast("已取消关注");
        Dialog sheet = operate(topics, text, null);
        assertEquals(View.GONE, sheet.findViewById(R.id.delete).getVisibility());
        sheet.findViewById(R.id.report).performClick();
        ReportActivity report = next(topics, ReportActivity.class);
        ((RadioButton) report.findViewById(R.id.radio_button1)).setChecked(true);
        report.findViewById(R.id.tv_submit).performClick();
        waitForToast("举报成功");
        String id = field("clues", "contentText", text, "id");
        assertEquals("2", field("reports", "infoId", id, "reportType"));

        // one's own clue: no report, delete
        logIn(poster, "123456");
        topics = latest(main);
        sheet = operate(topics, text, null);
        assertEquals(View.GONE, sheet.findViewById(R.id.report).getVisibility());
        sheet.findViewById(R.id.delete).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitForToast("删除成功");
        assertEquals("1", field("clues", "contentText", text, "delState"));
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

    /** One's clue that the officials have handled (their side: state 2 and a reply), as the server then holds it. */
    static String handledClue(User user, String what) {
        long id = 0;
        for (JsonElement e : JsonParser.parseString(server.table("clues")).getAsJsonArray()) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsLong() + 1);
        }
        String text = "见闻" + user.getMobile() + "：" + what;
        server.insert("clues", "{\"id\": " + id + ", \"userId\": \"" + user.getId() + "\", \"departmentNo\": \"12010301\","
                + " \"type\": \"环境卫生\", \"contentText\": \"" + text + "\", \"address\": \"河西区友谊路\","
                + " \"baiduX\": 117.2241, \"baiduY\": 39.1102, \"x\": 117.2178, \"y\": 39.1040,"
                + " \"publishDate\": \"now\", \"reSubmitDate\": \"now\", \"views\": 0, \"state\": 2}");
        server.insert("officialReplies", "{\"id\": " + (9000000 + id) + ", \"infoType\": 0, \"informationId\": " + id + ","
                + " \"userName\": \"河西区城管委\", \"officialreply\": \"已转交市政部门，积水已排除。\", \"createDate\": \"now\"}");
        return text;
    }

    /** Reports a clue through the publish button: text, the device's place, the first type. */
    static void report(MainActivity main, String text) {
        main.findViewById(R.id.edit_information).performClick();
        PublishChooseActivity choose = next(main, PublishChooseActivity.class);
        choose.findViewById(R.id.add_clue).performClick();
        final AddClueActivity add = next(choose, AddClueActivity.class);
        ((EditText) add.findViewById(R.id.content)).setText(text);
        choosePlace(add);
        assertEquals("环境卫生", pick(add.findViewById(R.id.clue_type), null).getDisplayedValues()[0]);
        tap(add, "发布");
        waitForFinish(add);
    }

    /** Home, 见闻, the 最新 list, the clue's card: its detail, loaded. */
    /** The detail's page of the clue's handling, once its records have come. */
    static ListView handling(ClueDetailActivity detail) {
        final ExpandableListView page = (ExpandableListView) ((FragmentPagerAdapter) ((ViewPager) detail.findViewById(R.id.view_pager))
                .getAdapter()).getItem(0).getView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.getExpandableListAdapter().getGroupCount() > 0;
            }
        });
        return page;
    }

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
}
