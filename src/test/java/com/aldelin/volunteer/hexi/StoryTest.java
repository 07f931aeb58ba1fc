package com.aldelin.volunteer.hexi;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aldelin.volunteer.hexi.ui.activity.AddStoryActivity;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.PublishChooseActivity;
import com.aldelin.volunteer.hexi.ui.activity.ReportActivity;
import com.aldelin.volunteer.hexi.ui.activity.StoryDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.TopicActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Stories (爆料): posting one under a theme; reporting another's; its detail with comments, praise and deleting it. */
public class StoryTest extends AppTestBase {

    @Test
    public void postAStoryWithAPlaceATypeAThemeAndAPhoto() throws Exception {
        MainActivity main = startApp();
        String mobile = register("测试");
        logIn(mobile, "123456");
        String photo = devicePhoto();
        String text = "爆料" + mobile + "：邻居张大爷义务修车";
        final AddStoryActivity add = publish(main);
        ((EditText) add.findViewById(R.id.content)).setText(text);
        choosePlace(add);
        theme((RecyclerView) add.findViewById(R.id.recyclerviwe_theme), "身边好人").performClick();
        assertEquals("环境卫生", pick(add.findViewById(R.id.clue_type), null).getDisplayedValues()[0]);
        pickPhoto(add, (RecyclerView) add.findViewById(R.id.recyclerviwe_attach), photo);
        tap(add, "发布");
        waitForFinish(add);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // Home, 爆料: the story under its theme's tab, with its photo
        final TopicActivity stories = stories(main);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(stories.getWindow().getDecorView()).contains("最新 | 志愿心得 | 邻里互助 | 身边好人 | 不文明行为 | ");
            }
        });
        tab(stories, "身边好人").performClick();
        View row = row(list(page((ViewPager) stories.findViewById(R.id.view_pager))), text);
        assertTrue(texts(row), texts(row).contains("# 身边好人 # " + text));
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_1).getVisibility());
    }

    @Test
    public void readAStoryCommentPraiseAndDeleteOnesOwn() {
        MainActivity main = startApp();
        String mobile = register("测试");
        logIn(mobile, "123456");
        String text = "爆料" + mobile + "：楼道灯坏了好几天";
        final AddStoryActivity add = publish(main);
        ((EditText) add.findViewById(R.id.content)).setText(text);
        choosePlace(add);
        assertEquals("环境卫生", pick(add.findViewById(R.id.clue_type), null).getDisplayedValues()[0]);
        tap(add, "发布");
        waitForFinish(add);

        // another user reports it from the list
        String reader = register("测试");
        logIn(reader, "123456");
        TopicActivity seen = stories(main);
        row(list(page((ViewPager) seen.findViewById(R.id.view_pager))), text).findViewById(R.id.operation_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report).performClick();
        ReportActivity report = next(seen, ReportActivity.class);
        ((RadioButton) report.findViewById(R.id.radio_button1)).setChecked(true);
        report.findViewById(R.id.tv_submit).performClick();
        waitForToast("举报成功");
        assertEquals("8", field("reports", "reportUserMobile", reader, "infoType"));
        assertEquals(field("stories", "contentText", text, "id"), field("reports", "reportUserMobile", reader, "infoId"));
        logIn(mobile, "123456");

        TopicActivity stories = stories(main);
        row(list(page((ViewPager) stories.findViewById(R.id.view_pager))), text).findViewById(R.id.root_view).performClick();
        final StoryDetailActivity detail = next(stories, StoryDetailActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.public_comment_btn) != null;
            }
        });
        assertTrue(texts(detail.findViewById(R.id.content)).contains(text));

        final TextView comments = (TextView) detail.findViewById(R.id.public_comment_btn);
        assertEquals("评论 0", comments.getText().toString());
        comments.performClick();
        ((EditText) detail.findViewById(R.id.input_edit)).setText("物业已经在修了");
        detail.findViewById(R.id.add_comment_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "评论 1".equals(comments.getText().toString());
            }
        });
        final TextView praise = (TextView) detail.findViewById(R.id.praise_btn);
        assertEquals("赞 0", praise.getText().toString());
        praise.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "赞 1".equals(praise.getText().toString());
            }
        });

        detail.findViewById(R.id.operation_button).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sheet.findViewById(R.id.report).getVisibility());
        sheet.findViewById(R.id.delete).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitForToast("删除成功");
        assertTrue(detail.isFinishing());
        assertEquals("1", field("stories", "contentText", text, "delState"));
    }

    /** The publish button, then 爆料. */
    private static AddStoryActivity publish(MainActivity main) {
        main.findViewById(R.id.edit_information).performClick();
        PublishChooseActivity choose = next(main, PublishChooseActivity.class);
        choose.findViewById(R.id.add_story).performClick();
        return next(choose, AddStoryActivity.class);
    }

    /** Home, 爆料. */
    private static TopicActivity stories(MainActivity main) {
        main.findViewById(R.id.module_story).performClick();
        TopicActivity stories = next(main, TopicActivity.class);
        assertEquals("爆料", stories.getTitle().toString());
        return stories;
    }
}
