package com.aldelin.volunteer.hexi;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.photopicker.PhotoGridActivity;
import com.aldelin.volunteer.hexi.api.entity.User;
import com.aldelin.volunteer.hexi.ui.activity.AddTopicActivity;
import com.aldelin.volunteer.hexi.ui.activity.ClueDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.ClueSearchActivity;
import com.aldelin.volunteer.hexi.ui.activity.TopicSearchActivity;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.PublishChooseActivity;
import com.aldelin.volunteer.hexi.ui.activity.TopicActivity;
import com.aldelin.volunteer.hexi.ui.activity.TopicCommentActivity;
import com.aldelin.volunteer.hexi.ui.activity.TopicThemeListActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Topics (说说): posting one with a photo, its comments and praise, its theme list. */
public class TopicTest extends AppTestBase {

    @Test
    public void aTopicWithAPhotoIsPostedUnderItsThemeAndShowsInTheList() throws Exception {
        String mobile = register("测试", "120103199001011234", "98421");
        MainActivity main = startApp();
        logIn(mobile, "123456");
        String photo = devicePhoto();

        main.findViewById(R.id.edit_information).performClick();
        PublishChooseActivity choose = next(main, PublishChooseActivity.class);
        choose.findViewById(R.id.add_topic).performClick();
        final AddTopicActivity add = next(choose, AddTopicActivity.class);

        // empty text is refused
        EditText content = (EditText) add.findViewById(R.id.content);
        View publish = withText(add.getWindow().getDecorView(), "发布");
        content.setText("   ");
        assertFalse(publish.isEnabled());
        publish.performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        // a theme, and a photo from the device's pictures
        final RecyclerView themes = (RecyclerView) add.findViewById(R.id.recyclerviwe_theme);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(themes).contains("志愿心得");
            }
        });
        withText(themes, "志愿心得").performClick();
        RecyclerView attach = (RecyclerView) add.findViewById(R.id.recyclerviwe_attach);
        attach.getChildAt(0).findViewById(R.id.image_view).performClick();
        PhotoGridActivity picker = next(add, PhotoGridActivity.class);
        final GridView grid = (GridView) picker.findViewById(R.id.photo_grid);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() > 1;
            }
        });
        grid.getChildAt(1).findViewById(R.id.check).performClick();
        picker.findViewById(R.id.finish_button).performClick();
        ShadowActivity shadowPicker = Shadows.shadowOf(picker);
        Shadows.shadowOf(add).receiveResult(picker.getIntent(), shadowPicker.getResultCode(), shadowPicker.getResultIntent());
        assertEquals(2, attach.getAdapter().getItemCount());

        final String text = "说说测试" + System.nanoTime();
        content.setText(text);
        assertTrue(publish.isEnabled());
        publish.performClick();
        waitForFinish(add);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject posted = row("topics", "contentText", text);
        assertEquals(11, posted.get("themeContentId").getAsLong());
        assertEquals(1, posted.getAsJsonArray("files").size());

        // Home -> 说说: it shows first, with its photo
        main.findViewById(R.id.tab_main).performClick();
        main.findViewById(R.id.module_topic).performClick();
        TopicActivity topics = next(main, TopicActivity.class);
        final View row = rowWith(topics, text);
        assertTrue(texts(row), texts(row).contains("志愿心得"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_1).getVisibility());
    }

    @Test
    public void aTopicsCommentsRepliesPraiseAndThemeList() {
        String mobile = register("测试", "120103199001011234", "98421");
        MainActivity main = startApp();
        User user = logIn(mobile, "123456");
        main.findViewById(R.id.module_topic).performClick();
        final TopicActivity topics = next(main, TopicActivity.class);
        rowWith(topics, "义务植树").findViewById(R.id.root_view).performClick();
        final TopicCommentActivity detail = next(topics, TopicCommentActivity.class);
        final View other = rowWith(detail, "点赞！下次叫上我。");
        final TextView comments = (TextView) detail.findViewById(R.id.comment_num);
        final TextView praises = (TextView) detail.findViewById(R.id.praise_num);
        int commentCount = Integer.parseInt(comments.getText().toString());
        int praiseCount = Integer.parseInt(praises.getText().toString());

        // praise: the praisers' list shows, the count goes up, the server holds it
        final String after = String.valueOf(praiseCount + 1);
        praises.performClick();
        rowWith(detail, "越秀李华");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return after.equals(praises.getText().toString());
            }
        });
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals("201", row("praises", "userId", user.getId()).get("informationId").getAsString());

        // comment: it shows in the comments, the count goes up
        later();
        comments.performClick();
        final ListView list = (ListView) detail.findViewById(R.id.list_view);
        rowWith(detail, "点赞！下次叫上我。");
        EditText input = (EditText) detail.findViewById(R.id.input_edit);
        input.setText("我的评论" + mobile);
        later();
        detail.findViewById(R.id.add_comment_btn).performClick();
        rowWith(detail, "我的评论" + mobile);
        assertEquals(String.valueOf(commentCount + 1), comments.getText().toString());

        // reply to another's comment
        View row = rowWith(detail, "点赞！下次叫上我。");
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertEquals("回复@友谊老赵：", input.getHint().toString());
        input.setText("我的回复" + mobile);
        later();
        detail.findViewById(R.id.add_comment_btn).performClick();
        rowWith(detail, "我的回复" + mobile);
        JsonObject reply = row("comments", "contentText", "我的回复" + mobile);
        assertEquals(1, reply.get("commentType").getAsInt());
        assertEquals("1004", reply.get("replyUserId").getAsString());
        assertEquals(String.valueOf(commentCount + 2), comments.getText().toString());

        // the theme before the text opens the theme's list: its topics only
        TextView content = (TextView) detail.findViewById(R.id.topic_content);
        ClickableSpan[] theme = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        theme[0].onClick(content);
        TopicThemeListActivity themeList = next(detail, TopicThemeListActivity.class);
        rowWith(themeList, "义务植树");
        assertFalse(texts(themeList.getWindow().getDecorView()).contains("小橘猫"));
        // its + posts a topic under the theme
        themeList.findViewById(R.id.topic_create).performClick();
        final RecyclerView themes = (RecyclerView) next(themeList, AddTopicActivity.class).findViewById(R.id.recyclerviwe_theme);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(themes).contains("志愿心得");
            }
        });
        assertTrue(withText(themes, "志愿心得").isSelected());

        // back in the list, the topic's counts are the new ones
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        final String counts = (commentCount + 2) + "," + (praiseCount + 1);
        final View topicList = topics.getWindow().getDecorView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = rowWith(topicList, "义务植树");
                return row != null && counts.equals(((TextView) row.findViewById(R.id.comment_num)).getText()
                        + "," + ((TextView) row.findViewById(R.id.praise_num)).getText());
            }
        });
    }

    @Test
    public void searchingCluesShowsHotWordsFindsAClueAndItsThemeAndSaysWhenNothingIsFound() {
        startApp();
        logIn("13800000002", "123456");
        final ClueSearchActivity search = Robolectric.buildActivity(ClueSearchActivity.class,
                new Intent(App.getApplication(), ClueSearchActivity.class)).setup().get();
        final View hot = search.findViewById(R.id.tcy_hot_label);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(hot).contains("路灯");
            }
        });
        assertEquals("路灯 | 垃圾 | 遛狗 | ", texts(hot));
        withText(hot, "路灯").performClick();
        View found = rowWith(search, "路灯不亮");
        // the matching theme comes in an answer of its own
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(search.getWindow().getDecorView()).contains("#交通出行#");
            }
        });
        found.findViewById(R.id.root_view).performClick();
        Intent detail = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(ClueDetailActivity.class.getName(), detail.getComponent().getClassName());

        ((EditText) search.findViewById(R.id.etUserName)).setText("没有这样的见闻");
        search.findViewById(R.id.btSearch).performClick();
        final View nothing = search.findViewById(R.id.ll_result);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nothing.getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void searchingTopicsShowsHotWordsFindsATopicAndSaysWhenNothingIsFound() {
        startApp();
        logIn("13800000002", "123456");
        final TopicSearchActivity search = Robolectric.buildActivity(TopicSearchActivity.class,
                new Intent(App.getApplication(), TopicSearchActivity.class)).setup().get();
        final View hot = search.findViewById(R.id.tcy_hot_label);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(hot).contains("小猫");
            }
        });
        assertEquals("植树 | 小猫 | ", texts(hot));
        withText(hot, "植树").performClick();
        View found = rowWith(search, "义务植树");
        assertFalse(texts(search.getWindow().getDecorView()).contains("小橘猫"));
        found.findViewById(R.id.root_view).performClick();
        next(search, TopicCommentActivity.class);

        ((EditText) search.findViewById(R.id.etUserName)).setText("没有这样的说说");
        search.findViewById(R.id.btSearch).performClick();
        final View nothing = search.findViewById(R.id.ll_result);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nothing.getVisibility() == View.VISIBLE;
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    /** A second later (the detail screen takes one tap a second, by the wall clock). */
    static void later() {
        settle(1050);
    }

    /** The visible view a user taps to reach the given text: the text or the button holding it. */
    static View withText(View view, String text) {
        View found = find(view, text);
        if (found == null) {
            return null;
        }
        View tapped = found;
        while (!tapped.isClickable() && tapped.getParent() instanceof View) {
            tapped = (View) tapped.getParent();
        }
        return tapped.isClickable() ? tapped : found;
    }
}
