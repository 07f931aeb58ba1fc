package com.aldelin.volunteer.hexi;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.User;
import com.aldelin.volunteer.hexi.api.response.AddCommentResponse;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.MyCommentActivity;
import com.aldelin.volunteer.hexi.ui.activity.MyConcernActivity;
import com.aldelin.volunteer.hexi.ui.activity.MyPublishActivity;
import com.aldelin.volunteer.hexi.ui.activity.TopicCommentActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Mine: my posts and their counts, what I follow, my comments. */
public class MineTest extends AppTestBase {

    /** The number of the user's posts the server holds in the table (deleted ones left out). */
    private static int posts(String table, String userId) {
        int n = 0;
        for (JsonElement e : new JsonParser().parse(server.table(table)).getAsJsonArray()) {
            if (userId.equals(e.getAsJsonObject().get("userId").getAsString())
                    && (!e.getAsJsonObject().has("delState") || e.getAsJsonObject().get("delState").getAsInt() == 0)) {
                n++;
            }
        }
        return n;
    }

    private static MainActivity mine(String mobile) {
        MainActivity main = startApp();
        logIn(mobile, "123456");
        main.findViewById(R.id.tab_personal).performClick();
        return main;
    }

    @Test
    public void mineCountsMyPostsAndEachCounterOpensMyList() {
        final MainActivity main = mine("13800000001");
        final String counts = posts("clues", "1001") + "," + posts("topics", "1001") + "," + posts("stories", "1001");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return counts.equals(number(main, R.id.hear_number) + "," + number(main, R.id.talk_number)
                        + "," + number(main, R.id.clue_number));
            }
        });

        main.findViewById(R.id.hear_layout).performClick();
        rowWith(next(main, MyPublishActivity.class), "路灯不亮");
        main.findViewById(R.id.talk_layout).performClick();
        MyPublishActivity topics = next(main, MyPublishActivity.class);
        rowWith(topics, "义务植树");
        assertFalse(texts(topics.getWindow().getDecorView()).contains("小橘猫"));
        main.findViewById(R.id.story_layout).performClick();
        rowWith(next(main, MyPublishActivity.class), "占道经营");
    }

    private static String number(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void whatIFollowShowsMyFollowedCluesAndTopicsAndADeletedOneLeavesWhenTapped() {
        String mobile = register("测试", "120103199001011234", "98421");
        MainActivity main = mine(mobile);
        User user = App.getApplication().getUser_2();
        // I follow a clue and a topic of others, and a clue of mine that I delete afterwards
        boolean[] done = new boolean[5];
        API.addClueConcern(null, 102, user.getId(), flag(done, 0));
        API.addTopicConcern(null, 202, user.getId(), flag(done, 1));
        API.addClue(null, "我关注后删掉的见闻" + mobile, "河西区", "其他", 117.2236, 39.1096, 117.2173, 39.1034, 0, null, flag(done, 2));
        await(done, 2);
        long mine = row("clues", "contentText", "我关注后删掉的见闻" + mobile).get("id").getAsLong();
        API.addClueConcern(null, mine, user.getId(), flag(done, 3));
        await(done, 3);
        API.deleteClue(null, mine, flag(done, 4));
        await(done, 0);
        await(done, 1);
        await(done, 4);

        main.findViewById(R.id.my_attention_hear).performClick();
        final MyConcernActivity follows = next(main, MyConcernActivity.class);
        rowWith(follows, "垃圾桶满溢");
        rowWith(follows, "我关注后删掉的见闻" + mobile).findViewById(R.id.transparent).performClick();
        assertEquals("该信息已被删除", ShadowToast.getTextOfLatestToast());
        final String gone = "我关注后删掉的见闻" + mobile;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(follows.getWindow().getDecorView()).contains(gone);
            }
        });
        assertFalse(server.table("concerns").contains("\"informationId\":" + mine + ","));
        ((ViewPager) follows.findViewById(R.id.view_pager)).setCurrentItem(1);
        rowWith(follows, "小橘猫");
    }

    private static SimpleResponseListener<BooleanResponse> flag(final boolean[] done, final int which) {
        return new SimpleResponseListener<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse response) {
                done[which] = response.isSuccess() && response.response.getModule();
            }
        };
    }

    @Test
    public void myCommentsShowWithTheirPostAndADeletedOneLeavesTheList() {
        String mobile = register("测试", "120103199001011234", "98421");
        MainActivity main = mine(mobile);
        User user = App.getApplication().getUser_2();
        comment(user, "clue", "见闻评论" + mobile);
        comment(user, "topic", "说说评论" + mobile);
        // and one on a topic of mine that I have deleted since
        final boolean[] done = {false, false};
        API.addTopic(null, 0, 0, "删掉的说说" + mobile, "120103", 0, null, new SimpleResponseListener<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse response) {
                done[0] = response.isSuccess();
            }
        });
        await(done, 0);
        long deleted = row("topics", "contentText", "删掉的说说" + mobile).get("id").getAsLong();
        comment(user, String.valueOf(deleted), "删掉的说说上的评论" + mobile);
        API.deleteTopic(null, deleted, new SimpleResponseListener<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse response) {
                done[1] = response.isSuccess();
            }
        });
        await(done, 1);

        main.findViewById(R.id.my_comment).performClick();
        final MyCommentActivity comments = next(main, MyCommentActivity.class);
        View clueRow = rowWith(comments, "见闻评论" + mobile);
        assertEquals(true, texts(clueRow).contains("垃圾桶满溢"));
        ((ViewPager) comments.findViewById(R.id.view_pager)).setCurrentItem(1);
        // a comment on a deleted topic: a tap says so and removes the comment
        View onDeleted = rowWith(comments, "删掉的说说上的评论" + mobile);
        ListView topicComments = (ListView) onDeleted.getParent();
        topicComments.performItemClick(onDeleted, topicComments.getPositionForView(onDeleted), 0);
        assertEquals("该信息已被删除", ShadowToast.getTextOfLatestToast());
        final String removed = "删掉的说说上的评论" + mobile;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(comments.getWindow().getDecorView()).contains(removed);
            }
        });
        assertEquals(1, row("comments", "contentText", removed).get("delState").getAsInt());

        View row = rowWith(comments, "说说评论" + mobile);
        assertEquals(true, texts(row).contains("小橘猫"));

        // the comment opens its topic, where I delete it: it leaves my comments
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        TopicCommentActivity detail = next(comments, TopicCommentActivity.class);
        View mine = rowWith(detail, "说说评论" + mobile);
        ListView detailList = (ListView) mine.getParent();
        detailList.performItemClick(mine, detailList.getPositionForView(mine), 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.delete_comment).performClick();
        final String gone = "说说评论" + mobile;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row("comments", "contentText", gone).has("delState");
            }
        });
        settle(200);
        assertEquals(1, row("comments", "contentText", gone).get("delState").getAsInt());
        assertEquals("评论已删除", ShadowToast.getTextOfLatestToast());
        detail.finish();
        assertFalse(texts(comments.getWindow().getDecorView()).contains(gone));
    }

    /** A comment of the user on a clue (102), a topic (202) or the topic of the given id, as the detail screens send it. */
    private static void comment(User user, String on, String text) {
        final boolean[] done = {false};
        SimpleResponseListener<AddCommentResponse> listener = new SimpleResponseListener<AddCommentResponse>() {
            @Override
            public void onSuccess(AddCommentResponse response) {
                done[0] = response.isSuccess();
            }
        };
        if ("clue".equals(on)) {
            API.addInformationComment(null, text, "102", user.getId(), "0", null, "-1", listener);
        } else {
            API.addTopicComment(null, text, "topic".equals(on) ? 202 : Long.parseLong(on), user.getId(), 0, null, -1, listener);
        }
        await(done, 0);
    }

    private static void await(final boolean[] done, final int which) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[which];
            }
        });
    }
}
