package com.aldelin.volunteer.hexi;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.volunteer.hexi.ui.activity.ActiveDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.MainActivity;
import com.aldelin.volunteer.hexi.ui.activity.MyActiveActivity;
import com.aldelin.volunteer.hexi.ui.activity.MyScoreActivity;
import com.aldelin.volunteer.hexi.ui.activity.RankActivity;
import com.aldelin.volunteer.hexi.ui.activity.ScoreDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.ScoreMallListActivity;
import com.aldelin.volunteer.hexi.ui.activity.ScoreRuleActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My points, ranking and history, the points rules and my activity records. */
public class PointsTest extends AppTestBase {

    @Test
    public void minesPointsShowMyPointsRankGoodsRankingAndHistory() {
        String mobile = register("积分");
        MainActivity main = startApp();
        final String id = logIn(mobile, "123456").getId();
        // points earned through the app: the daily sign-in
        earnDailyPoints();
        List<JsonObject> ranking = hexiRanking();
        int rank = 1;
        while (!id.equals(string(ranking.get(rank - 1), "id"))) {
            rank++;
        }

        main.findViewById(R.id.tab_personal).performClick();
        settle(200);
        main.findViewById(R.id.my_rank).performClick();
        MyScoreActivity score = next(main, MyScoreActivity.class);
        final View scoreScreen = score.getWindow().getDecorView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(scoreScreen).contains("志愿者保温杯 | 50积分") && texts(scoreScreen).contains("排名");
            }
        });
        assertEquals("2", ((TextView) score.findViewById(R.id.score)).getText().toString());
        assertEquals("排名" + rank, ((TextView) score.findViewById(R.id.my_rank)).getText().toString());

        score.findViewById(R.id.rank_all).performClick();
        RankActivity rankScreen = next(score, RankActivity.class);
        final View rankView = rankScreen.getWindow().getDecorView();
        final String top = "1 | " + string(ranking.get(0), "nickName") + " | " + ranking.get(0).get("score").getAsLong() + "分";
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(rankView).contains(top) && texts(rankView).contains("本区排名:");
            }
        });
        assertEquals("本区排名:" + rank, ((TextView) rankScreen.findViewById(R.id.rank)).getText().toString());
        assertEquals(string(row("users", "id", id), "nickName"), ((TextView) rankScreen.findViewById(R.id.name)).getText().toString());

        score.findViewById(R.id.score_detail).performClick();
        ScoreDetailActivity detail = next(score, ScoreDetailActivity.class);
        final View detailView = detail.getWindow().getDecorView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(detailView).contains("每日签到");
            }
        });
        assertTrue(texts(detailView), texts(detailView).contains("+2"));
    }

    @Test
    public void scoreRulesShowTheAreasRules() {
        String mobile = register("规则");
        startApp();
        logIn(mobile, "123456");
        ScoreMallListActivity mall = Robolectric.buildActivity(ScoreMallListActivity.class,
                new Intent(App.getApplication(), ScoreMallListActivity.class)).setup().get();
        tap(mall.getWindow().getDecorView(), "积分规则");
        ScoreRuleActivity rules = next(mall, ScoreRuleActivity.class);
        final TextView text = (TextView) rules.findViewById(R.id.text);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.getText().toString().contains("完成任务 +10 分");
            }
        });
        // the rule text of 河西区, as HTML shown as text
        assertTrue(text.getText().toString().contains("每日签到 +2 分"));
        assertTrue(!text.getText().toString().contains("<p>"));
    }

    @Test
    public void activityRecordsListMyRecordsAndOpenTheirDetail() {
        String mobile = register("活动");
        startApp();
        final String id = logIn(mobile, "123456").getId();
        server.insert("volunteerRecords", "{\"id\": " + id + "1, \"userId\": \"" + id + "\", \"name\": \"活动" + id
                + "\", \"title\": \"社区服务" + id + "\", \"context\": \"<p>服务 2 小时（" + id + "）。</p>\", \"createDate\": \"now-1d\"}");
        final MyActiveActivity records = Robolectric.buildActivity(MyActiveActivity.class,
                new Intent(App.getApplication(), MyActiveActivity.class)).setup().get();
        final View list = records.findViewById(R.id.ptr_lazy_list_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list).contains("社区服务" + id);
            }
        });
        ListView rows = ((PtrLazyListView) list).getLazyLoadListView();
        rows.performItemClick(null, 0, 0);
        ActiveDetailActivity detail = next(records, ActiveDetailActivity.class);
        assertEquals("社区服务" + id, ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        WebView content = (WebView) detail.findViewById(R.id.tv_msg);
        assertTrue(Shadows.shadowOf(content).getLastLoadDataWithBaseURL().data.contains("服务 2 小时（" + id + "）"));
    }

    // ------------------------------------------------------------ helpers

    /** The users of 河西区 by points, most first, as the server holds them. */
    private static List<JsonObject> hexiRanking() {
        Map<String, String> dept = new HashMap<String, String>();
        for (JsonElement e : JsonParser.parseString(server.table("organizations")).getAsJsonArray()) {
            dept.put(string(e.getAsJsonObject(), "id"), string(e.getAsJsonObject(), "departmentNo"));
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : JsonParser.parseString(server.table("users")).getAsJsonArray()) {
            String d = e.getAsJsonObject().has("registryOrgId") ? dept.get(string(e.getAsJsonObject(), "registryOrgId")) : null;
            if (d != null && d.startsWith("120103")) {
                out.add(e.getAsJsonObject());
            }
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                long sa = a.has("score") ? a.get("score").getAsLong() : 0;
                long sb = b.has("score") ? b.get("score").getAsLong() : 0;
                return sa != sb ? Long.compare(sb, sa) : string(a, "id").compareTo(string(b, "id"));
            }
        });
        return out;
    }
}
