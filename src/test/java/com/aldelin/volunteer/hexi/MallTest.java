package com.aldelin.volunteer.hexi;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.CommodityVo;
import com.aldelin.volunteer.hexi.api.entity.User;
import com.aldelin.volunteer.hexi.api.response.CommodityVoResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.ui.activity.ScoreMallDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.ScoreMallListActivity;
import com.aldelin.volunteer.hexi.ui.activity.ScoreMallPurchaseDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.ScoreMallRecordListActivity;
import com.aldelin.volunteer.hexi.ui.activity.ScoreMallSuccessActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The points mall: exchanging goods and the records of the exchanges. */
public class MallTest extends AppTestBase {

    @Test
    public void mallExchangesGoodsForPointsAndRefusesMoreThanTheStockOrThePoints() {
        String mobile = register("兑换");
        startApp();
        final String id = logIn(mobile, "123456").getId();
        earnDailyPoints();
        insertGoods(id, "徽章" + id, 2, 1);
        final long before = row("users", "id", id).get("score").getAsLong();

        final ScoreMallListActivity mall = openMall();
        assertTrue(texts(mall.getWindow().getDecorView()).contains(before + " 积分"));
        // the row leaves its goods name room beside the 兑换 button
        ListView list = (ListView) mall.findViewById(R.id.list_view);
        View row = list.getAdapter().getView(position(list, "徽章" + id), null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        assertTrue(row.findViewById(R.id.tv_type).getWidth() > row.findViewById(R.id.iv_exchange).getWidth());
        ScoreMallPurchaseDetailActivity purchase = purchase(mall, "徽章" + id);
        // two are more than the stock of one
        purchase.findViewById(R.id.iv_plus).performClick();
        assertEquals("4积分", ((TextView) purchase.findViewById(R.id.tv_all_integral)).getText().toString());
        purchase.findViewById(R.id.bt_ok).performClick();
        assertEquals("对不起，商品库存不足！", ShadowToast.getTextOfLatestToast());
        purchase.findViewById(R.id.iv_jian).performClick();
        purchase.findViewById(R.id.bt_ok).performClick();
        final ScoreMallPurchaseDetailActivity buying = purchase;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent started = Shadows.shadowOf(buying).peekNextStartedActivity();
                if (started != null && started.getComponent() == null) {
                    // a permission request of the system's, not a screen of the app
                    Shadows.shadowOf(buying).getNextStartedActivity();
                    return false;
                }
                return started != null;
            }
        });
        ScoreMallSuccessActivity success = next(purchase, ScoreMallSuccessActivity.class);
        assertEquals(String.valueOf(before - 2), ((TextView) success.findViewById(R.id.tv_score)).getText().toString());
        assertEquals(before - 2, row("users", "id", id).get("score").getAsLong());
        JsonObject goods = row("goods", "goodsName", "徽章" + id);
        assertEquals(0, goods.get("goodsNum").getAsLong());
        assertEquals(1, rows("exchangeRecords", "userId", id).size());

        // the cup needs 50 points: more than are left
        ScoreMallPurchaseDetailActivity cup = purchase(mall, "志愿者保温杯");
        cup.findViewById(R.id.bt_ok).performClick();
        assertEquals("对不起，您的积分不足！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows("exchangeRecords", "userId", id).size());
    }

    @Test
    public void exchangeRecordsListTheExchangesJustMade() {
        String mobile = register("记录");
        startApp();
        final User user = logIn(mobile, "123456");
        final String id = user.getId();
        earnDailyPoints();
        insertGoods(id, "书签" + id, 1, 5);
        final long goodsId = row("goods", "goodsName", "书签" + id).get("id").getAsLong();
        for (int i = 0; i < 2; i++) {
            final boolean[] done = {false};
            API.addExchangeGoods(null, user.getNickName(), Long.parseLong(id), mobile, "书签" + id, 1, 1, "120103", "河西区",
                    1, goodsId, 0, 0, null, null, "G" + id, "A2024", new SimpleResponseListener<CommodityVoResponse>() {
                        @Override
                        public void onSuccess(CommodityVoResponse response) {
                            done[0] = response.isSuccess();
                        }
                    });
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done[0];
                }
            });
        }

        ScoreMallListActivity mall = openMall();
        mall.findViewById(R.id.lin_exchange_record).performClick();
        ScoreMallRecordListActivity records = next(mall, ScoreMallRecordListActivity.class);
        final View list = records.findViewById(R.id.ptr_lazy_list_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list).contains("书签" + id);
            }
        });
        String shown = texts(list);
        for (JsonElement e : rows("exchangeRecords", "userId", id)) {
            String code = e.getAsJsonObject().get("exchangeCode").getAsString();
            assertTrue(shown, shown.contains("书签" + id + " | X1 | 已申请 | 取货码：" + code));
        }
        assertEquals(2, shown.split("书签" + id).length - 1);
    }

    // ------------------------------------------------------------ helpers

    private static void insertGoods(String userId, String name, int points, int stock) {
        server.insert("goods", "{\"id\": " + userId + (stock + 10) + ", \"departmentNo\": \"120103\", \"orgName\": \"河西区\", \"goodsName\": \""
                + name + "\", \"goodsNo\": \"G" + userId + "\", \"goodsType\": 1, \"operators\": 0, \"exchangePoints\": " + points
                + ", \"goodsNum\": " + stock + ", \"quota\": 0, \"hasExchangeNum\": 0, \"exchangeOverDate\": \"2030-12-31\", "
                + "\"goodsProfile\": \"简介\", \"goodsDetails\": \"详情" + name + "\", "
                + "\"androidThumbnailImgUrl\": \"images/red.png\", \"androidGoodsUrl\": \"images/red.png\"}");
    }

    /** The mall, opened by its Intent (nothing in the app opens it), with its goods listed. */
    private static ScoreMallListActivity openMall() {
        final ScoreMallListActivity mall = Robolectric.buildActivity(ScoreMallListActivity.class,
                new Intent(App.getApplication(), ScoreMallListActivity.class)).setup().get();
        final View screen = mall.getWindow().getDecorView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(screen).contains("志愿者保温杯") && texts(screen).contains(" 积分");
            }
        });
        return mall;
    }

    /** The goods' row in the mall's list (after its header). */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CommodityVo && name.equals(((CommodityVo) item).goodsName)) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** Taps the goods in the mall's list, then 兑换 on its detail: the purchase screen, loaded. */
    private static ScoreMallPurchaseDetailActivity purchase(ScoreMallListActivity mall, String name) {
        ListView list = (ListView) mall.findViewById(R.id.list_view);
        list.performItemClick(null, position(list, name), 0);
        final ScoreMallDetailActivity detail = next(mall, ScoreMallDetailActivity.class);
        final String details = "志愿者保温杯".equals(name) ? "容量 500ml。" : "详情" + name;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.equals(((TextView) detail.findViewById(R.id.tv_details)).getText().toString());
            }
        });
        detail.findViewById(R.id.iv_ok).performClick();
        final ScoreMallPurchaseDetailActivity purchase = next(detail, ScoreMallPurchaseDetailActivity.class);
        final String title = name;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.equals(((TextView) purchase.findViewById(R.id.tv_type)).getText().toString());
            }
        });
        return purchase;
    }
}
